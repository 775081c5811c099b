package uz.ssd.muzix;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void savedSessionOpensTheDashboard() throws Exception {
        DashBoardActivity dashboard = TestUser.register().start();
        assertNotNull(dashboard.findViewById(R.id.mainMenuContainer));
    }
}
