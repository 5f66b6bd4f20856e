/*
 * Robolectric tests of ShareUtil that call a share method on a real Activity and then read the
 * intent that call started. Each check pops one recorded start, so every share call is followed by
 * exactly one read. The tests cover filling the text template, sending a picture and widening its
 * file permissions, falling back to plain text when there is no picture, choosing the intent by
 * target package, and hasApp seeing a package only once the shadow package manager has installed
 * it.
 */
package com.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;

@RunWith(RobolectricTestRunner.class)
public class ShareUtilTest {
	/**
	 * JUnit makes a new test instance for each test, so each test gets its own fully set-up
	 * activity, and starts recorded in one test never reach another.
	 */
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	private Intent started() {
		// This removes the intent from the shadow's queue, so two reads in a row return two
		// different starts, and it returns null once nothing is left.
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void shareFillsTheTemplateWithNameStoreLinkAndDescription() {
		ShareUtil.share(activity, "%1$s %2$s %3$s", "I won", null);
		Intent intent = started();
		assertEquals(Intent.ACTION_SEND, intent.getAction());
		assertEquals("text/plain", intent.getType());
		assertEquals("#DeathMoto# https://play.google.com/store/apps/details?id=com.garvivik.DeathMoto I won",
				intent.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void shareDirectMakesThePictureReadableAndSendsIt() throws Exception {
		File picture = File.createTempFile("shot", ".png");
		// The file is first made readable only by its owner, so the check below proves that
		// shareDirect widened it to rw-r--r--; setting POSIX permissions throws on file systems
		// without POSIX attributes.
		Files.setPosixFilePermissions(picture.toPath(), PosixFilePermissions.fromString("rw-------"));
		ShareUtil.shareDirect(activity, picture.getPath(), "look");
		Intent intent = started();
		assertEquals("image/*", intent.getType());
		assertEquals(Uri.parse("file://" + picture.getPath()), intent.getParcelableExtra(Intent.EXTRA_STREAM));
		assertEquals("look", intent.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("rw-r--r--", PosixFilePermissions.toString(Files.getPosixFilePermissions(picture.toPath())));

		// With an empty path and empty text, the share falls back to plain text with no EXTRA_TEXT
		// at all.
		ShareUtil.shareDirect(activity, "", "");
		intent = started();
		assertEquals("text/plain", intent.getType());
		assertFalse(intent.hasExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void fixtoolshareTargetsTheAppAndHasAppSeesInstalls() throws Exception {
		File picture = File.createTempFile("shot", ".png");
		// A picture path is given, yet this package still gets a text/plain intent aimed at it.
		ShareUtil.fixtoolshare("com.facebook.katana", activity, "hi", picture.getPath());
		Intent intent = started();
		assertEquals("com.facebook.katana", intent.getPackage());
		assertEquals("text/plain", intent.getType());

		ShareUtil.fixtoolshare("com.example.chat", activity, "hi", picture.getPath());
		intent = started();
		assertEquals("image/*", intent.getType());
		assertEquals(Uri.parse("file://" + picture.getPath()), intent.getParcelableExtra(Intent.EXTRA_STREAM));
		assertEquals("hi", intent.getStringExtra("sms_body"));

		assertFalse(ShareUtil.hasApp(activity, "com.tencent.mm"));
		PackageInfo info = new PackageInfo();
		info.packageName = "com.tencent.mm";
		shadowOf(activity.getPackageManager()).installPackage(info);
		assertTrue(ShareUtil.hasApp(activity, "com.tencent.mm"));
		// For this package the intent names an explicit component class, puts the text under
		// "Kdescription" and sets no package, and the picture may be null.
		ShareUtil.fixtoolshare("com.tencent.mm", activity, "hi", null);
		intent = started();
		assertEquals("com.tencent.mm.ui.tools.ShareToTimeLineUI", intent.getComponent().getClassName());
		assertEquals("hi", intent.getStringExtra("Kdescription"));
		assertNull(intent.getPackage());
	}
}
