/*
 * Lists the connection states shown to the user, each pairing an R.string resource id with a value
 * equal to its declaration position, 0 through 8; getState maps such a value back to a constant.
 */
package com.renmenia.bluetooth.enums;

import com.lorsafen.mammary.R;

public enum State {

    NO_DEVICE(R.string.device_connect_state_no_device, 0),
    NO_PERMISSION(R.string.device_connect_state_no_permission, 1),
    NOT_START(R.string.device_connect_state_not_start, 2),
    FINDING(R.string.device_connect_state_finding, 3),
    NO_FOUND(R.string.device_connect_state_not_found, 4),
    CONNECTING(R.string.device_connect_state_connecting, 5),
    CONNECTED(R.string.device_connect_state_connected, 6),
    DISCONNECT(R.string.device_connect_state_disconnect, 7),
    FAILED(R.string.device_connect_state_failed, 8)//蓝牙设备不受控的情况
    ;

    private int descId = 0;
    private int value = 0;

    /**
     * Takes the resource id first and the value second, the reverse of DeviceType's constructor
     * order.
     */
    State(int descId, int value){
        this.value = value;
        this.descId = descId;
    }

    /**
     * Returns a string resource id, not text; it has to be resolved through Android resources
     * before display.
     */
    public int getDesc(){
        return this.descId;
    }

    public int getValue(){
        return this.value;
    }

    /**
     * Instance method, so it needs some State to call on, though the receiver is ignored; any
     * value outside 0 to 8, such as 9 or -1, matches no case and yields NO_DEVICE.
     */
    public State getState(int value) {
        State state = NO_DEVICE;
        switch (value){
            case 0:
                state = NO_DEVICE;
                break;
            case 1:
                state = NO_PERMISSION;
                break;
            case 2:
                state = NOT_START;
                break;
            case 3:
                state = FINDING;
                break;
            case 4:
                state = NO_FOUND;
                break;
            case 5:
                state = CONNECTING;
                break;
            case 6:
                state = CONNECTED;
                break;
            case 7:
                state = DISCONNECT;
                break;
            case 8:
                state = FAILED;
                break;
        }
        return state;
    }
}
