/*
 * Runs Robolectric tests against a backend that is replaced before every test and exposed through
 * the static backend field. beforeTest stops the previous instance, starts a new one, publishes
 * its URL as assa.server and only then lets Robolectric set up the test. Each test therefore
 * begins with an empty backend.
 */
package backend;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Sandbox;

import java.lang.reflect.Method;

/**
 * Robolectric with a fresh backend stand-in for each test, started before the application is, and
 * the app's setting (system property assa.server) pointing at it. The backend's classes stay
 * outside the sandbox, so tests reach the same instance as {@link #backend}.
 */
public class BackendRunner extends RobolectricTestRunner {

	public static Backend backend;

	public BackendRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		// doNotAcquirePackage keeps classes under backend in the normal class loader; otherwise
		// the sandbox would load its own copy of Backend, with a separate static field.
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("backend").build();
	}

	@Override
	protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
		if (backend != null)
			backend.stop();
		backend = Backend.start(0);
		System.setProperty("assa.server", backend.url());
		super.beforeTest(sandbox, method, bootstrappedMethod);
	}
}
