/*
 * Checks that an Observable works when it is the first thing a fresh JVM touches. The test runs
 * this class's main in a child java process and reads what it prints. main registers one printing
 * observer and notifies it with 7, so success means exit code 0 and the line "observer called with
 * 7".
 */
package com.melbevik.pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.melbevik.pattern.functor.Function1Arg;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * A program whose first library call is new Observable, in a JVM of its own: no logging is set up
 * before it.
 */
public class ObservableFirstUseTest {

    @Test
    public void observableCreatedBeforeAnyLoggingNotifiesItsObserver() throws Exception {
        // This uses the same java binary and classpath as the running JVM. Merging stderr puts any
        // stack trace into printed, where the assertion messages show it.
        Process process = new ProcessBuilder(
                System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
                "-cp", System.getProperty("java.class.path"), ObservableFirstUseTest.class.getName())
            .redirectErrorStream(true).start();
        InputStream output = process.getInputStream();
        // Reading to end of stream before waitFor drains the pipe, so the child can't block on a
        // full output buffer.
        String printed = new String(output.readAllBytes(), StandardCharsets.UTF_8);
        process.waitFor(60, TimeUnit.SECONDS);
        assertEquals(printed, 0, process.exitValue());
        assertTrue(printed, printed.contains("observer called with 7"));
    }

    public static void main(String[] args) throws Exception {
        Observable<Function1Arg<Integer>> observable = new Observable<Function1Arg<Integer>>("first");
        observable.addObserver(new Function1Arg<Integer>() {
            @Override
            public void apply(Integer value) {
                System.out.println("observer called with " + value);
            }
        });
        observable.notifyObservers(7);
    }
}
