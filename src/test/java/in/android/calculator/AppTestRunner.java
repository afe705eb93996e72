/*
 * Runs the test classes that name it in Robolectric's sandbox with one change: Build$VERSION_CODES
 * is left out of the sandbox's own class handling and loaded as Android defines it.
 */
package in.android.calculator;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric, with Build.VERSION_CODES taken as Android has it: Robolectric's own copy carries a
 * public field that is not an int, which About's scan of the version codes cannot read.
 */
public class AppTestRunner extends RobolectricTestRunner {
    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // Starts from the default configuration for each method and only adds the exclusion.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquireClass("android.os.Build$VERSION_CODES")
                .build();
    }
}
