package cn.evsario.core.component;

/**
 * 对话框服务接口（在 IoC 容器中绑定到 DialogImpl）
 */
public interface IDialog {
}
