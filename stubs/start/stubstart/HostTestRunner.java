// The host's test runner: Robolectric's, except that the few legacy org.apache.http classes
// android-all holds stay out of the sandbox. On a phone the app's Apache HttpClient is one whole
// library; here it is the httpclient dependency, whose classes must then come first on the class
// path (pom.xml lists it before android-all), or its HTTPS socket factory is android-all's.
package stubstart;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

public class HostTestRunner extends RobolectricTestRunner {

	public HostTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("org.apache.http.").build();
	}
}
