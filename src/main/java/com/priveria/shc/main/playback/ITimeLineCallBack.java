package com.priveria.shc.main.playback;

/**
 * time is seconds since midnight of the selected point, from 0 to 86399.
 */
public interface ITimeLineCallBack {

    // 아날로그 시계 변경 콜백 함수
    public void onTimeChanged(int time);
}
