package com.zalvovan.core;

public enum SessionStatus {
    NONE(0),
    INITIALIZING(1),
    INITIALIZED(2),
    SIGNIN_COMPLETE(3);

    int value;

    SessionStatus(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * 상태를 비교하는 메소드
     *
     * @param status 비교할 상태
     * @return 현재 상태와 status가 같다면 0 리턴, 현재 상태가 status 보다 다음 상태라면 1, 이전 상태라면 -1 리턴
     */
    public int compare(SessionStatus status) {
        // Ordering follows the numeric value, so the declared order NONE to SIGNIN_COMPLETE must
        // match ascending values.
        if (this.value > status.getValue())
            return 1;
        else if (this.value < status.getValue())
            return -1;

        return 0;
    }
}
