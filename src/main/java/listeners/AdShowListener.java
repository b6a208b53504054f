package listeners;

/** Told when a full-screen ad is not shown: it failed, or its rule skipped it. */
public interface AdShowListener {
    void onAdFailed(String message);

    default void onSkipped(String reason) {
        onAdFailed(reason);
    }
}
