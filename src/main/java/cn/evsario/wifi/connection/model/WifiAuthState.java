/*
 * Holds the outcome of a Wi-Fi Portal auth check and classifies it with boolean queries over
 * isFreeCustomer, isValid and isTrial. The WifiAuthResult constructor fills these from the result.
 * A null result leaves a free, valid, non-trial, unauthenticated state with wifiType -1.
 */
package cn.evsario.wifi.connection.model;

import cn.evsario.core.model.vo.WifiAuthResult;

/**
 * @ClassName WifiAuthState
 * @Description Wi-Fi的Portal认证状态，主要关注Wi-Fi的免费客户的判断
 */
public class WifiAuthState {
    public static int WIFI_GOV = 0;
    public static int WIFI_SMART = 1;
    public static int WIFI_PUB = 2;
    public static int WIFI_CITY = 3;
    public static int WIFI_WCL = 4;

    public boolean isValid = true;
    public boolean isFreeCustomer = true;
    
    public long validTime;
    public boolean isTrial;
    public boolean isAuth;

    /**
     * -1 marks an unknown type; UnauthenticatedStatus tests wifiType > -1 to find a known one.
     */
    public int wifiType = -1;
    public boolean isLogout;

    public String message;


    public WifiAuthState(){

    }

    public WifiAuthState(boolean isAuth){
        this.isAuth = isAuth;
    }
    public WifiAuthState(boolean isAuth, String message){
        this.isAuth = isAuth;
        this.message = message;
    }
    

    public WifiAuthState(WifiAuthResult result){
        isValid = true;
        isFreeCustomer = true;

        if(result != null) {
            isValid = result.isValid();
            isFreeCustomer = !result.isNeededPay();
            validTime = result.validTime;
        }

        isTrial = result != null && result.isTrial();

        // Auth holds only when no payment is needed and the result is valid; isNeededPay false
        // with isValid true gives true.
        isAuth = result != null && !result.isNeededPay() && result.isValid();

        if(result != null) {
            wifiType = result.wifiType;
        }

    }

    public boolean isWCL(){
        return WIFI_WCL == wifiType;
    }

    public boolean isWhiteListUser(){
        return (isFreeCustomer && !isValid && validTime == 0 && isTrial);
    }

    public boolean isValidTrial(){
        return !isFreeCustomer && isValid && isTrial;
    }

    /**
     * Paying customers split four ways by valid and trial: a paying, expired trial matches here,
     * and a paying, expired non-trial matches isInValidOrder.
     */
    public boolean isInValidTrial(){
        return !isFreeCustomer && !isValid && isTrial;
    }

    public boolean isValidOrder(){
        return !isFreeCustomer && isValid && !isTrial;
    }

    public boolean isInValidOrder(){
        return !isFreeCustomer && !isValid && !isTrial;
    }
}
