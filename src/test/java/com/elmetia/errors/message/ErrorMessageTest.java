/*
 * Checks how ErrorMessage.getMessage turns a server error code and its detail string into user
 * text: a fixed text for the network code, null for a code it hides, a blocked or time-limited
 * text for the account code, and the detail itself for a code it does not know.
 */
package com.elmetia.errors.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.elmetia.core.ContextHolder;
import com.elmetia.tools.DateUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class ErrorMessageTest {
	@Test
	public void mapsServerCodesToTexts() {
		ContextHolder.setContext(RuntimeEnvironment.getApplication());
		assertEquals("The network is unavailable. Please check your connection and try again.", ErrorMessage.getMessage(10101, "timeout"));
		assertNull(ErrorMessage.getMessage(150104, "hidden"));
		assertEquals("Your account has been blocked.", ErrorMessage.getMessage(150105, ""));
		// A numeric detail is read as seconds since the epoch, hence the factor of 1000 when
		// building the Date whose formatted text the message must contain.
		String until = DateUtil.formatDate(RuntimeEnvironment.getApplication(), new Date(1800000000L * 1000));
		assertEquals("Your account is limited until " + until + ".", ErrorMessage.getMessage(150105, "1800000000"));
		assertEquals("as the server said", ErrorMessage.getMessage(99999, "as the server said"));
	}
}
