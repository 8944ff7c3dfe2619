/*
 * Single-method callback through which the control handler reports results as numbered events.
 */
package app.dlna.control;

/**
 * 接受控制层反馈的类
 */
public interface DlnaCallback {
    void onEvent(int what, Object extra);
}
