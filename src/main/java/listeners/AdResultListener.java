package listeners;

/** Told how a shown full-screen ad ended: the reward (rewarded ads) and the close. */
public interface AdResultListener {
    void onRewardResult(boolean granted);

    void onAdClosed();
}
