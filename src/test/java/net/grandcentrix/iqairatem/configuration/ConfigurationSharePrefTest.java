/*
 * Checks, under Robolectric, that the configuration singleton gives data read from the bundled
 * asset with no prior setup. Every link field must be an https URL, and both user-guide lists must
 * be non-empty. Each car guide must also carry an https link, a label and a language code.
 */
package net.grandcentrix.iqairatem.configuration;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import net.grandcentrix.iqairatem.configuration.response.ConfigurationData;
import net.grandcentrix.iqairatem.configuration.response.UserGuidesItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConfigurationSharePrefTest {

    @Test
    public void configurationLoadsFromTheAsset() {
        ConfigurationData data = ConfigurationSharePref.Companion.instance().getConfigurationData();

        assertNotNull(data);
        for (String url : new String[]{data.getWarranty(), data.getPrivacyPolicy(), data.getTermsOfUse(),
                data.getContact(), data.getShopDesk(), data.getShopCar(), data.getShopFilter()}) {
            // The URL is also the failure message, so a failing check shows which value broke the
            // rule.
            assertTrue(url, url.startsWith("https://"));
        }
        assertFalse(data.getUserGuidesPersonal().isEmpty());
        assertFalse(data.getUserGuidesCar().isEmpty());
        for (UserGuidesItem item : data.getUserGuidesCar()) {
            assertTrue(item.getLink().startsWith("https://"));
            assertNotNull(item.getLabel());
            assertNotNull(item.getLanguageCode());
        }
    }
}
