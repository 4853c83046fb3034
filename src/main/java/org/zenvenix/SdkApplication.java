/*
 * Sets the app credentials that the parent's onCreate hands to the SDK.
 */
package org.zenvenix;

public class SdkApplication extends XiaomiApplication
{

	static
	{
		APP_ID = "YOUR_APP_ID";
		APP_KEY = "YOUR_APP_KEY";
	}
}
