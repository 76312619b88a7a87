package cn.evsario.ui.composite.btobtnmenu;

/**
 * 底部弹出菜单的一项（同 AbPopupWindow.AbPopVo：图标资源 id 与名称字符串资源 id）。
 */
public class AbPopVo {

	private int iconId;

	private int nameId;

	public AbPopVo() {

	}

	/**
	 * @param newNameId 名称资源id
	 */
	public AbPopVo(final int newNameId) {
		// iconId stays 0 for items that have only a name.
		this.nameId = newNameId;
	}

	/**
	 * @param newIconId 图标资源id
	 * @param newNameId 名称资源id
	 */
	public AbPopVo(final int newIconId, final int newNameId) {
		this.iconId = newIconId;
		this.nameId = newNameId;
	}

	public int getIconId() {
		return iconId;
	}

	public int getNameId() {
		return nameId;
	}

}
