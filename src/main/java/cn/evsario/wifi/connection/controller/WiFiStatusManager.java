/*
 * Runs the WiFi connection screen as an event-driven state machine. defineStatus, or chains of
 * addStatus and addSubStatus, builds one shared instance per status class and a table from each
 * status to the event classes that move it on. startTransit picks the first status, applyStatus
 * enters it, and attachWiFiEvent subscribes to the EventBus. Each WiFiStatusEvent received on the
 * main thread is checked against the current status; when a rule matches and the status allows it,
 * the machine moves on and the new status fills the shared view model. A change in the view
 * model's hashCode across a step or a pull gesture posts a sticky WiFiStatusViewChangedEvent, and
 * reset or a LoginOutEvent unsubscribes and clears the run state.
 */
package cn.evsario.wifi.connection.controller;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import cn.evsario.core.tool.logger.Log;
import cn.evsario.wifi.account.model.LoginOutEvent;
import cn.evsario.wifi.config.Config;
import cn.evsario.wifi.connection.controller.status.AuthenticatedStatus;
import cn.evsario.wifi.connection.controller.status.AuthenticatingStatus;
import cn.evsario.wifi.connection.controller.status.ConnectedStatus;
import cn.evsario.wifi.connection.controller.status.ConnectingStatus;
import cn.evsario.wifi.connection.controller.status.DefaultWiFiStatusFactoryImpl;
import cn.evsario.wifi.connection.controller.status.FoundStatus;
import cn.evsario.wifi.connection.controller.status.InitialStatus;
import cn.evsario.wifi.connection.controller.status.NotFoundStatus;
import cn.evsario.wifi.connection.controller.status.NotReadyStatus;
import cn.evsario.wifi.connection.controller.status.ReadyWaitingStatus;
import cn.evsario.wifi.connection.controller.status.TransitionAware;
import cn.evsario.wifi.connection.controller.status.UnauthenticatedStatus;
import cn.evsario.wifi.connection.controller.status.WiFiReadyStatus;
import cn.evsario.wifi.connection.controller.status.WiFiSearchingStatus;
import cn.evsario.wifi.connection.controller.status.WiFiStatus;
import cn.evsario.wifi.connection.controller.status.WiFiStatusFactory;
import cn.evsario.wifi.connection.model.WiFiConnViewModel;
import cn.evsario.wifi.connection.model.event.ConnectedOtherWiFiEvent;
import cn.evsario.wifi.connection.model.event.InitialEvent;
import cn.evsario.wifi.connection.model.event.WiFiAuthCompletedEvent;
import cn.evsario.wifi.connection.model.event.WiFiAuthRejectedEvent;
import cn.evsario.wifi.connection.model.event.WiFiAuthStartedEvent;
import cn.evsario.wifi.connection.model.event.WiFiConnectSepcSSIDEvent;
import cn.evsario.wifi.connection.model.event.WiFiContext;
import cn.evsario.wifi.connection.model.event.WiFiFailConnectedEvent;
import cn.evsario.wifi.connection.model.event.WiFiFailConnectedStatus;
import cn.evsario.wifi.connection.model.event.WiFiLogoutEvent;
import cn.evsario.wifi.connection.model.event.WiFiNotFoundEvent;
import cn.evsario.wifi.connection.model.event.WiFiNotMatchedEvent;
import cn.evsario.wifi.connection.model.event.WiFiNotReadyEvent;
import cn.evsario.wifi.connection.model.event.WiFiReadyEvent;
import cn.evsario.wifi.connection.model.event.WiFiSSIDConnectedEvent;
import cn.evsario.wifi.connection.model.event.WiFiSearchCompletedEvent;
import cn.evsario.wifi.connection.model.event.WiFiSearchStartedEvent;
import cn.evsario.wifi.connection.model.event.WiFiStartReadyEvent;
import cn.evsario.wifi.connection.model.event.WiFiStatusEvent;
import cn.evsario.wifi.connection.model.event.WiFiStatusViewChangedEvent;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * WiFi状态管理器
 *
 */
public class WiFiStatusManager {
    private static final String TAG = "WiFiStatusManager";

    /**
     * Keyed by the status class's simple name, so startTransit and the named addSubStatus take
     * names such as "InitialStatus"; each name maps to one instance that all rules reuse.
     */
    private Map<String, WiFiStatus> namedStatus = new HashMap<String, WiFiStatus>();

    private WiFiStatus previousStatus;

    private WiFiStatus currentStatus;

    /**
     * The status that following two-argument addSubStatus calls attach rules to; addStatus and the
     * named addSubStatus set it, and it is null when creating the status failed.
     */
    private WiFiStatus lastAddedStatus = null;

    /**
     * Shared context handed to every onTransition call, so statuses can keep data across
     * transitions.
     */
    private WiFiContext mWiFiContext = new WiFiContext();

    private WiFiStatusFactory mWiFiStatusFactory = new DefaultWiFiStatusFactoryImpl();

    /**
     * Event that caused the current status; applyStatus consumes it and sets it to null, so it is
     * non-null only between a transition or startTransit and the next applyStatus.
     */
    private WiFiStatusEvent triggerEvent = new InitialEvent();

    /**
     * For each status instance, the next status for each exact event class; a later rule for the
     * same event class replaces the earlier one.
     */
    private Map<WiFiStatus, Map<Class<? extends WiFiStatusEvent>, WiFiStatus>> transitionRules = new HashMap<WiFiStatus, Map<Class<? extends WiFiStatusEvent>, WiFiStatus>>();

    private Context mAppCtx;
    private WiFiConnViewModel mViewModel;

    public WiFiStatusManager() {
    }

    public WiFiStatusManager(Context context) {
        this();
        this.mAppCtx = context;
    }

    public WiFiStatusManager(WiFiConnViewModel viewModel) {
        this();
        this.mViewModel = viewModel;
    }


    public WiFiConnViewModel getViewModel() {
        return mViewModel;
    }

    public void setViewModel(WiFiConnViewModel mViewModel) {
        this.mViewModel = mViewModel;
    }

    /**
     * Called by EventBus on the main thread for each WiFiStatusEvent while registered. Example: in
     * FoundStatus, a WiFiConnectSepcSSIDEvent finds the rule to ConnectingStatus; if allowed,
     * ConnectingStatus becomes current and is applied, and a view change is posted if the view
     * model changed. Events with no rule for the current status change nothing further once
     * onTransition has run.
     */
    public void onEventMainThread(WiFiStatusEvent event) {
        Log.d(TAG, "收到事件: " + event);
        if (currentStatus != null) {
            Boolean isAllow = true;

            try {
                // getMethod only finds a public onTransition whose second parameter is exactly the
                // event's runtime class. The method runs even when no rule matches, so it may
                // update mWiFiContext without any transition.
                Method transMethod = currentStatus
                        .getClass()
                        .getMethod("onTransition", new Class[]{WiFiContext.class, event.getClass()});
                isAllow = (Boolean) transMethod.invoke(currentStatus, mWiFiContext, event);
            } catch (Exception e) {
                // no onTransition handler for this event: the transition stays allowed
            }

            Map<Class<? extends WiFiStatusEvent>, WiFiStatus> triggerEvents = transitionRules.get(currentStatus);

            // Rules match the event's exact runtime class, so a subclass of a rule's event class
            // does not trigger that rule.
            if (triggerEvents != null && triggerEvents.containsKey(event.getClass())) {
                WiFiStatus nextStatus = triggerEvents.get(event.getClass());

                if (nextStatus != null && isAllow) {
                    // A TransitionAware status is told it is left, and a TransitionAware next
                    // status that it is entered with the event; the transition itself is the same.
                    if (currentStatus instanceof TransitionAware) {
                        TransitionAware transitionAware = (TransitionAware) currentStatus;
                        transitionAware.onExit();
                    }
                    if (nextStatus instanceof TransitionAware) {
                        TransitionAware transitionAware = (TransitionAware) nextStatus;
                        transitionAware.onEnter(event);
                    }
                    // previousStatus must be set before applyStatus, which stores it on the event
                    // as the occurring status.
                    previousStatus = currentStatus;
                    currentStatus = nextStatus;
                    triggerEvent = event;

                    if (Config.DEBUG) {
                        Log.d(TAG, String.format("事件%s 触发状态转移 %s->%s", triggerEvent.getClass().getSimpleName(),
                                previousStatus.getClass().getSimpleName(), currentStatus.getClass().getSimpleName()));
                    }

                    // hashCode is sampled before and after applyStatus as a change check; it
                    // detects a change only if the view model's hashCode reflects its content.
                    int vmHashcode = mViewModel.hashCode();

                    applyStatus();

                    if (vmHashcode != mViewModel.hashCode()) {
                        postViewChangedEvent(event);
                    }
                }
            }
        }
    }

    private void postViewChangedEvent(WiFiStatusEvent triggerEvent) {
        // Posted sticky, so a subscriber that registers later still receives the latest view
        // change.
        EventBus.getDefault().postSticky(new WiFiStatusViewChangedEvent(triggerEvent, currentStatus));
    }

    /**
     * Fetches the shared instance for the class, or creates it through the factory, and selects it
     * for following addSubStatus calls; calling it again for a known class just reselects it. A
     * new instance gets an empty rule map here, but one first created as a rule target gets none,
     * which addSubStatusInternal covers. If the factory throws, the error is logged and nothing is
     * selected.
     */
    public WiFiStatusManager addStatus(Class<? extends WiFiStatus> statusImplClass) {
        WiFiStatus statusInst = null;
        try {
            statusInst = namedStatus.get(statusImplClass.getSimpleName());

            if (statusInst == null) {
                statusInst = mWiFiStatusFactory.createStatus(statusImplClass);
                namedStatus.put(statusImplClass.getSimpleName(), statusInst);

                Map<Class<? extends WiFiStatusEvent>, WiFiStatus> events = new HashMap<Class<? extends WiFiStatusEvent>, WiFiStatus>();
                transitionRules.put(statusInst, events);
            }

            lastAddedStatus = statusInst;
        } catch (Exception ex) {
            Log.d(TAG, "加入状态定义出现异常", ex);
        }

        lastAddedStatus = statusInst;

        return this;
    }

    /**
     * Selects the status registered under the simple name and adds a rule to it; the selection
     * stays for later two-argument calls.
     */
    public WiFiStatusManager addSubStatus(String statusName, Class<? extends WiFiStatusEvent> triggerEventClass, Class<? extends WiFiStatus> statusImplClass) {
        lastAddedStatus = namedStatus.get(statusName);
        addSubStatusInternal(triggerEventClass, statusImplClass);
        return this;
    }

    private void addSubStatusInternal(Class<? extends WiFiStatusEvent> triggerEventClass, Class<? extends WiFiStatus> statusImplClass) {
        Map<Class<? extends WiFiStatusEvent>, WiFiStatus> map = lastAddedStatus != null ?
                transitionRules.get(lastAddedStatus) : null;

        // A target is created on its first mention without a rule map, so rules can point to
        // statuses not yet passed to addStatus.
        WiFiStatus statusInst = namedStatus.get(statusImplClass.getSimpleName());

        if (statusInst == null) {
            statusInst = mWiFiStatusFactory.createStatus(statusImplClass);

            namedStatus.put(statusImplClass.getSimpleName(), statusInst);
        }

        // Covers a source status that was created as a rule target before it was passed to
        // addStatus.
        if (map == null) {
            map = new HashMap<Class<? extends WiFiStatusEvent>, WiFiStatus>();
            transitionRules.put(lastAddedStatus, map);
        }

        map.put(triggerEventClass, statusInst);
    }

    /**
     * Adds a rule to the status selected last; does nothing when none is selected, such as after a
     * failed addStatus.
     */
    public WiFiStatusManager addSubStatus(Class<? extends WiFiStatusEvent> triggerEventClass, Class<? extends WiFiStatus> statusImplClass) {
        if (lastAddedStatus != null)
            addSubStatusInternal(triggerEventClass, statusImplClass);
        return this;
    }

    /**
     * Sets the first status with InitialEvent as trigger, only once per run: if a status is
     * already current or the name is unknown, a warning is logged and nothing changes. The
     * returned status may be null. It does not enter the status, so applyStatus must follow.
     */
    public WiFiStatus startTransit(String statusName) {
        WiFiStatus status = namedStatus.get(statusName);

        if (currentStatus == null && status != null) {
            triggerEvent = new InitialEvent();
            currentStatus = status;
        } else {
            Log.w(TAG, "状态未定义",
                    new IllegalStateException(statusName + "状态未定义"));
        }

        return status;
    }

    /**
     * Enters the current status for its trigger event, calling onEnter before onUpdateView, both
     * on the shared view model. Clearing triggerEvent makes a second call a no-op until the next
     * transition or startTransit.
     */
    public void applyStatus() {
        if (currentStatus != null && triggerEvent != null) {
            triggerEvent.setOccuringStatus(previousStatus);

            currentStatus.onEnter(triggerEvent, mViewModel);
            currentStatus.onUpdateView(triggerEvent, mViewModel);

            triggerEvent = null;
        }
    }

    public void attachWiFiEvent() {
        // The check avoids registering twice; registerSticky also delivers the latest sticky
        // events of subscribed types right after registration.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().registerSticky(this);
        }
    }

    public void detachWiFiEvent() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Lets the current status react to a pull-down gesture and posts a view change if the view
     * model's hashCode changed. Once applyStatus has run, triggerEvent is null, so the posted
     * event then carries no trigger event.
     */
    public void handlePullDownAction(MotionEvent event, View view) {
        if (currentStatus != null) {
            int vmHc = mViewModel.hashCode();

            currentStatus.onPullDown(event, view, mViewModel);

            if (vmHc != mViewModel.hashCode()) {
                postViewChangedEvent(triggerEvent);
            }
        }
    }

    /**
     * Same as handlePullDownAction, for the release of the pull.
     */
    public void handlePullReleaseAction(MotionEvent event, View view) {
        if (currentStatus != null) {
            int vmHc = mViewModel.hashCode();

            currentStatus.onPullRelease(event, view, mViewModel);

            if (vmHc != mViewModel.hashCode()) {
                postViewChangedEvent(triggerEvent);
            }
        }
    }

    /**
     * Builds the full rule table. Main path: InitialStatus, WiFiReadyEvent to WiFiReadyStatus,
     * WiFiSearchStartedEvent to WiFiSearchingStatus, WiFiSearchCompletedEvent to FoundStatus,
     * WiFiConnectSepcSSIDEvent to ConnectingStatus, WiFiSSIDConnectedEvent to ConnectedStatus,
     * WiFiAuthStartedEvent to AuthenticatingStatus, WiFiAuthCompletedEvent to AuthenticatedStatus.
     */
    public void defineStatus() {
        this.addStatus(InitialStatus.class)
                .addSubStatus(WiFiStartReadyEvent.class, ReadyWaitingStatus.class)
                .addSubStatus(WiFiReadyEvent.class, WiFiReadyStatus.class)
                .addSubStatus(WiFiNotReadyEvent.class, NotReadyStatus.class);

        this.addStatus(ReadyWaitingStatus.class)
                .addSubStatus(WiFiReadyEvent.class, WiFiReadyStatus.class)
                .addSubStatus(WiFiNotReadyEvent.class, NotReadyStatus.class);

        this.addStatus(NotReadyStatus.class)
                .addSubStatus(WiFiReadyEvent.class, WiFiReadyStatus.class);

        // ReadyWaitingStatus is selected a second time here; this only re-puts a rule it already
        // has.
        this.addStatus(ReadyWaitingStatus.class)
                .addSubStatus(WiFiReadyEvent.class, WiFiReadyStatus.class);

        this.addStatus(WiFiReadyStatus.class)
                .addSubStatus(WiFiSearchStartedEvent.class, WiFiSearchingStatus.class)
                .addSubStatus(WiFiSSIDConnectedEvent.class, ConnectedStatus.class);

        this.addStatus(WiFiSearchingStatus.class)
                .addSubStatus(WiFiNotFoundEvent.class, NotFoundStatus.class)
                .addSubStatus(WiFiSearchCompletedEvent.class, FoundStatus.class);

        this.addStatus(NotFoundStatus.class)
                .addSubStatus(WiFiSearchStartedEvent.class, WiFiSearchingStatus.class);

        this.addStatus(FoundStatus.class)
                .addSubStatus(WiFiConnectSepcSSIDEvent.class, ConnectingStatus.class)
                .addSubStatus(WiFiNotMatchedEvent.class, NotFoundStatus.class);

        this.addStatus(ConnectingStatus.class)
                .addSubStatus(WiFiSSIDConnectedEvent.class, ConnectedStatus.class)
                .addSubStatus(WiFiFailConnectedEvent.class, WiFiFailConnectedStatus.class);

        this.addStatus(WiFiFailConnectedStatus.class)
                .addSubStatus(WiFiConnectSepcSSIDEvent.class, ConnectingStatus.class);

        this.addStatus(ConnectedStatus.class)
                .addSubStatus(WiFiAuthStartedEvent.class, AuthenticatingStatus.class)
                .addSubStatus(ConnectedOtherWiFiEvent.class, FoundStatus.class)
                .addSubStatus(WiFiAuthRejectedEvent.class, FoundStatus.class);

        this.addStatus(AuthenticatingStatus.class)
                .addSubStatus(WiFiAuthCompletedEvent.class, AuthenticatedStatus.class)
                .addSubStatus(WiFiAuthRejectedEvent.class, UnauthenticatedStatus.class);

        this.addStatus(AuthenticatedStatus.class)
                .addSubStatus(WiFiLogoutEvent.class, AuthenticatingStatus.class);

        this.addStatus(UnauthenticatedStatus.class)
                .addSubStatus(WiFiAuthStartedEvent.class, AuthenticatingStatus.class)
                .addSubStatus(WiFiLogoutEvent.class, ConnectedStatus.class);
    }

    /**
     * Clears only the run state; status instances and rules stay, so a new run needs startTransit,
     * applyStatus and attachWiFiEvent, and a view model must be set again before events arrive.
     */
    public void reset() {
        detachWiFiEvent();
        currentStatus = null;
        triggerEvent = null;
        previousStatus = null;
        mViewModel = null;
    }


    /**
     * Delivered in the posting thread while registered; a logout ends the run through reset, which
     * also unregisters.
     */
    public void onEvent(LoginOutEvent event) {
        reset();
    }
}
