/*
 * Defines the int codes for onboarding flows: invite codes in the 100s, new-device codes in the
 * 200s and NONE as -1. The @IntDef lists every int constant, so lint can flag an @OnboardingType
 * int that is not one of them.
 */
package com.bradalia.luna.ui.firstRun.onboarding;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * SOURCE retention means the check exists only at build time; at run time these are plain ints.
 */
@Retention(RetentionPolicy.SOURCE)
@IntDef({OnboardingType.NONE,
	OnboardingType.INVITE,
	OnboardingType.INVITE_OWNER,
	OnboardingType.INVITE_AIRBNB,
	OnboardingType.NEW_DEVICE,
	OnboardingType.NEW_DEVICE_ASL,
	OnboardingType.NEW_DEVICE_ASL_LEGACY,
	OnboardingType.NEW_DEVICE_ASL_EUROPA,
	OnboardingType.NEW_DEVICE_ASL_CALLISTO,
	OnboardingType.NEW_DEVICE_ASL_YALE,
	OnboardingType.NEW_DEVICE_ASL_UNITY_EMTEK_KEYPAD,
	OnboardingType.NEW_DEVICE_ASL_UNITY_EMTEK_NO_KEYPAD,
	OnboardingType.NEW_DEVICE_TERRA,
	OnboardingType.NEW_DEVICE_DBC,
	OnboardingType.NEW_DEVICE_TITAN,
	OnboardingType.NEW_DEVICE_DBC_1ST_GEN,
	OnboardingType.NEW_DEVICE_DBC_2ND_GEN,
	OnboardingType.NEW_DEVICE_DBC_3RD_GEN
	})
public @interface OnboardingType {

	// A String key, not an allowed value; the @IntDef list holds only the int constants.
	String EXTRA_ONBOARDING_TYPE = "onboardingType";

	int NONE = -1;

	int INVITE = 100;
	int INVITE_OWNER = 101;
	int INVITE_AIRBNB = 102;

	int NEW_DEVICE = 200;
	int NEW_DEVICE_ASL = 210;
	int NEW_DEVICE_ASL_LEGACY = 211;
	int NEW_DEVICE_ASL_EUROPA = 212;
	int NEW_DEVICE_ASL_CALLISTO = 213;
	int NEW_DEVICE_ASL_YALE = 215;
	int NEW_DEVICE_ASL_UNITY_EMTEK_KEYPAD = 216;
	int NEW_DEVICE_ASL_UNITY_EMTEK_NO_KEYPAD = 217;

	int NEW_DEVICE_TERRA = 225;

	int NEW_DEVICE_DBC = 220;
	int NEW_DEVICE_DBC_1ST_GEN = 221;
	int NEW_DEVICE_DBC_2ND_GEN = 222;
	int NEW_DEVICE_DBC_3RD_GEN = 223;

	int NEW_DEVICE_TITAN = 224;


}
