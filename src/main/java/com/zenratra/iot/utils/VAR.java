/*
 * Holds string constants for device types, control names, colour and mode values, power states,
 * property names and query kinds. The class is final and every field is static final, so the
 * values are compile-time constants. Comparisons with equals are case-sensitive, so the exact
 * spelling below matters.
 */
package com.zenratra.iot.utils;

public final class VAR {
	// Device
	final public static String DEV_LIGHT = "light";
	final public static String DEV_SWITCH = "switch";
	final public static String DEV_ROUTER = "router";
	final public static String DEV_ALL = "all";
	final public static String DEV_WASHMACHINE = "washmachine";
	final public static String DEV_AIRCONDITION = "aircondition";
	final public static String DEV_FRIDGE = "fridge";
	/**
	 * The only device value in upper case.
	 */
	final public static String DEV_STB = "STB";
	final public static String DEV_COOKER = "cooker";
	
	// Control
	final public static String CONTROL_TURN_OFF = "TurnOff";
	/**
	 * Control values are capitalised camel-case names.
	 */
	final public static String CONTROL_TURN_ON = "TurnOn";
	final public static String CONTROL_SET_BRIGHTNESS="SetBrightness";
	final public static String CONTROL_SET_COLOR="SetColor";
	final public static String CONTROL_ADJUST_UP_BRIGHTNESS="AdjustUpBrightness";
	final public static String CONTROL_ADJUST_DOWN_BRIGHTNESS="AdjustDownBrightness";
	final public static String CONTROL_SET_MODE="SetMode";
	
	/**
	 * Colour values start with a capital letter.
	 */
	final public static String COLOR_WHITE="White";
	final public static String COLOR_YELLOW="Yellow";
	final public static String COLOR_GREEN="Green";
	final public static String COLOR_ORANGE="Orange";
	final public static String COLOR_BLACK="Black";
	final public static String COLOR_RED="Red";
	final public static String COLOR_PINK="Pink";
	final public static String COLOR_CYAN="Cyan";
	final public static String COLOR_BLUE="Blue";
	final public static String COLOR_PURPLE="Purple";
	
	/**
	 * Mode values are all lower case.
	 */
	final public static String MODE_SLEEP="sleep";
	final public static String MODE_AUTO="auto";
	final public static String MODE_COLD="cold";
	final public static String MODE_HEAT="heat";
	final public static String MODE_ENERGY="energy";
	
	/**
	 * These power state values are distinct from the TurnOn and TurnOff control names.
	 */
	final public static String POWERSTATE_ON="on";
	final public static String POWERSTATE_OFF="off";
	   
	// Property
	final public static String PROP_POWERSTATE = "powerstate";
	final public static String PROP_BRIGHTNESS = "brightness";
	final public static String PROP_COLOR = "color";
	final public static String PROP_MODE = "mode";
	/**
	 * Camel-case, and it has no counterpart in property_t, which covers power state, colour,
	 * brightness and mode.
	 */
	final public static String PROP_BRIGHTNESS_STEP = "brightnessStep";
	
	// Query type
	final public static String APP_SEARCH = "app";
	final public static String AUDIO_SEARCH = "audio";
}
