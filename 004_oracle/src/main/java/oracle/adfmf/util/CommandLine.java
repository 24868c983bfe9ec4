package oracle.adfmf.util;

import java.util.Map;

/**
 * This class will contain all bootstrapping related arguments (command line args, etc.)
 * passed into the framework to affect behavior. This data will be persisted on the VM
 * until it is terminated.
 */
public class CommandLine
{
	/**
	 * The key for the Boolean-based argument name for Test Mode.
	 */
	public final static String ARG_TEST_MODE = "testMode";

	/**
	 * The key for the String-based argument for feature.
	 */
	public final static String ARG_FEATURE = "feature";
	
	/**
	 * The key for the String-base argument for Java Debug Port.
	 */
	public final static String ARG_JAVA_DEBUG_PORT = "maf.properties.java.debug.port";

	/**
	 * The key for the String-based or boolean argument for beginning runtime profiling
	 */
	public final static String ARG_PROFILE_MODE = "profile";

	private CommandLine()
	{
		super();
	}

	/*
	 * Get the singleton instance of this class
	 */
	public static CommandLine getInstance()
	{
		// Created once when the class loads; arguments stay null until parseArgs.
		return instance;
	}

	/*
	 * Store the passed in arguments; only the first call takes effect.
	 */
	public final static void parseArgs(Map args)
	{
		// Only the first call takes effect; later calls are ignored even with a different map. The
		// map is kept by reference, so later changes to it are visible here.
		if (getInstance().arguments == null)
		{
			getInstance().arguments = args;
		}
	}

	/*
	 * Return true if this is a specific  testing session, false, otherwise.
	 */
	public final static boolean isTestMode()
	{
		return getPropertyAsBoolean(ARG_TEST_MODE, false);
	}

	/*
	 * Get the application feature.
	 */
	public final static String getFeatureId()
	{
		return getProperty(ARG_FEATURE);
	}

	/*
	 * Get a property by key for this instance. If the property is not a String,
	 * this method will return its string equivalent as if calling toString().
	 * 
	 * @param String key. The key of the property to retrieve.
	 */
	public final static String getProperty(String key)
	{
		return getProperty(key, null);
	}

	/*
	 * Get a property by key for this instance. If the property is not a String,
	 * this method will return its string equivalent as if calling toString().
	 *
	 * @param String key. The key of the property to retrieve.
	 *
	 * @param String def. The default value to return in the case that the requested key is not found.
	 */
	public final static String getProperty(String key, String def)
	{
		// A null key, a call before parseArgs, or a key that maps to null falls back to def.
		if (key != null && getInstance().arguments != null)
		{
			Object result = getInstance().arguments.get(key);
			if (result instanceof String)
			{
				return (String)result;
			}
			else if (result != null)
			{
				return result.toString();
			}
			return def;
		}
		return def;
	}

	/**
	 * Get a Boolean-base property. If the property is not set, it will default to false.
	 *
	 * @param key The name of the property to retrieve..
	 *
	 * @return The value of the property, defaults to false, if not set.
	 */
	public final static boolean getPropertyAsBoolean(String key)
	{
		return getPropertyAsBoolean(key, false);
	}

	/**
	 * Get a Boolean-based property with a configurable default.
	 *
	 * @param key The name of the property to retrieve.
	 *
	 * @param def The default value of the property.
	 *
	 * @return The value of the property or def, if undefined.
	 */
	public final static boolean getPropertyAsBoolean(String key, boolean def)
	{
		String result = getProperty(key);
		if (result != null)
		{
			// Boolean.valueOf gives true only for "true", ignoring case. Any other set value, such
			// as "yes", gives false rather than def.
			return Boolean.valueOf(result);
		}
		return def;
	}

	/**
	 * Get the Boolean-based property for runtime profiling mode
	 *
	 * @return The value of the property or false if undefined.
	 */
	public final static boolean isProfileMode()
	{
		return getPropertyAsBoolean(ARG_PROFILE_MODE, false);
	}

	private Map arguments;
	//initialize the internal singleton instance on class load
	private static CommandLine instance = new CommandLine();
}
