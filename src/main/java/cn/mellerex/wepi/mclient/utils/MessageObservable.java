/*
 * Keeps a shared list of LogicController observers and routes each message to those that list its
 * action number among their message types. Controllers join through attach, leave through detach,
 * and receive messages through notifyObservers in list order. getInstance lazily creates one
 * shared instance, and clear empties the list and drops that instance so the next getInstance
 * builds a new, empty one.
 */
package cn.mellerex.wepi.mclient.utils;

import cn.mellerex.wepi.mclient.framework.controller.LogicController;
import cn.mellerex.wepi.mclient.framework.service.transfer.Response;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 服务的回调 观察者管理器 <br/>
 * <ul>
 * 1、只允许存放 MessageObservable 处理的消息类型<br/>
 * </ul>
 *
 */
public class MessageObservable {

    /**
     * 单例
     */
    private static MessageObservable mMsgCallbackManager;

    /**
     * A copy-on-write list lets controllers attach or detach while notifyObservers is looping: the
     * loop runs over a snapshot, so such changes neither throw nor reach the dispatch in progress.
     */
    private final List<LogicController> mObservers = new CopyOnWriteArrayList<LogicController>();

    /**
     * 单例模式
     *
     * @return 单例
     */
    public static MessageObservable getInstance() {
        if (mMsgCallbackManager == null) {
            mMsgCallbackManager = new MessageObservable();
            return mMsgCallbackManager;
        } else {
            return mMsgCallbackManager;
        }
    }

    public MessageObservable() {
    }

    /**
     * 将一个新的控制器加入到队列中
     *
     * @param observer 控制器
     */
    public void attach(LogicController observer) {
        mObservers.add(observer);
    }

    /**
     * 将一个新的控制器加入到队列中
     *
     * @param observer 控制器
     */
    public void attach(int index, LogicController observer) {
        // Inserting at a position lets a controller be notified before those already listed; an
        // index above the current size throws IndexOutOfBoundsException.
        mObservers.add(index, observer);
    }

    /**
     * 将控制器从队列中剔除
     *
     * @param observer 控制器
     */
    public void detach(LogicController observer) {
        mObservers.remove(observer);
    }

    /**
     * 将消息分发给所有关注该消息类型的控制器
     *
     * @param action
     * @param response
     */
    public void notifyObservers(int action, Response response) {
        // Controllers whose type array is null are skipped, and the break makes sure a controller
        // listing the same type twice is still called only once.
        for (LogicController logicController : mObservers) {
            int[] msgTypes = logicController.getMessageTypes();
            if (msgTypes != null) {
                boolean flag = false;
                for (int msgType : msgTypes) {
                    if (action == msgType) {
                        flag = true;
                        break;
                    }
                }
                if (flag) {
                    logicController.handleMessage(action, response);
                }
            }
        }
    }

    /**
     * @param lc   控制器
     * @param type 消息类型
     * @return true 有其他控制器处理相同的消息类型 即不需要这个控制器来处理消息 false 没有其他控制器
     */
    public boolean existsOtherObserverSameType(LogicController lc, int type) {
        boolean found = false;
        for (LogicController logicController : mObservers) {
            int[] msgTypes = logicController.getMessageTypes();
            if (msgTypes != null) {
                for (int msgType : msgTypes) {
                    // Compares by identity, so only a different controller object counts; the
                    // passed controller's own entry never makes this true.
                    if (type == msgType && lc != logicController) { // 说明有相同的消息类型 并且 不是同一个控制器
                        return true;
                    }
                }
            }
        }
        return found;
    }

    /**
     * 是否要求MessageObservable停止执行
     *
     * @return
     */
    public boolean isPause() {
        // True while two or fewer controllers are attached: sizes 0, 1 and 2 give true, 3 gives
        // false.
        return mObservers.size() <= 2;
    }

    /**
     * 释放内存
     */
    public void clear() {
        mObservers.clear();
        mMsgCallbackManager = null;
    }
}
