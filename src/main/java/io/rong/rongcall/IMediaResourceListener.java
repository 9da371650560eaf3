package io.rong.rongcall;

public interface IMediaResourceListener {
    void onUiSuccess();

    void onUiFailed(String reason);
}
