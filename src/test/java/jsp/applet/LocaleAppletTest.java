package jsp.applet;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Calendar;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class LocaleAppletTest {
	final Locale locale = Locale.getDefault();
	final TimeZone zone = TimeZone.getDefault();
	final LocaleApplet applet = new LocaleApplet();

	@AfterEach
	void restore() {
		Locale.setDefault(locale);
		TimeZone.setDefault(zone);
	}

	// L1
	@Test
	void tellsTheLocale() {
		Locale.setDefault(new Locale("fr", "CA", "POSIX"));
		assertEquals("fr", applet.getLocaleLanguage());
		assertEquals("CA", applet.getLocaleCountry());
		assertEquals("POSIX", applet.getLocaleVariant());
	}

	// L2
	@Test
	void tellsTheTimeZone() {
		TimeZone.setDefault(new SimpleTimeZone(3600000, "Europe/Paris", Calendar.MARCH, -1, Calendar.SUNDAY,
			3600000, Calendar.OCTOBER, -1, Calendar.SUNDAY, 3600000));
		assertEquals("Europe/Paris", applet.getLocaleTimeZone());
		assertEquals("3600000", applet.getTZRawOffset());
		assertTrue(applet.getTZUseDaylightTime());
	}

	@Test
	void guessesTheNameWhenTheIdHoldsAQuestionMark() {
		TimeZone.setDefault(new SimpleTimeZone(3600000, "?", Calendar.MARCH, -1, Calendar.SUNDAY,
			3600000, Calendar.OCTOBER, -1, Calendar.SUNDAY, 3600000));
		assertEquals("ECT", applet.getLocaleTimeZone());
		TimeZone.setDefault(new SimpleTimeZone(3600000, "GMT+?"));
		assertEquals("Africa/Algiers", applet.getLocaleTimeZone());
		assertFalse(applet.getTZUseDaylightTime());
		TimeZone.setDefault(new SimpleTimeZone(1234, "?"));
		assertEquals("?", applet.getLocaleTimeZone());
	}
}
