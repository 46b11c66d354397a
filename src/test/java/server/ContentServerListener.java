package server;

import org.junit.runner.Description;
import org.junit.runner.Result;
import org.junit.runner.notification.RunListener;

/**
 * Runs the content server stand-in for a whole test run: the start command (pom.xml, profile
 * "start") names it as surefire's listener, so the app it opens can fetch.
 */
public class ContentServerListener extends RunListener {

    @Override
    public void testRunStarted(Description description) throws Exception {
        ContentServer.start();
    }

    @Override
    public void testRunFinished(Result result) {
        ContentServer.stop();
    }
}
