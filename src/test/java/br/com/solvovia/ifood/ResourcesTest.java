package br.com.solvovia.ifood;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

	@Test
	public void appResourcesComeFromTheAaptBuild() {
		android.app.Application app = RuntimeEnvironment.getApplication();
		int id = app.getResources().getIdentifier("app_name", "string", app.getPackageName());
		assertEquals("Delivery", app.getString(id));
	}
}
