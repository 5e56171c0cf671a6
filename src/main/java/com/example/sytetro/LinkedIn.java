/*
 * An Activity with no members of its own; it only inherits Activity's behavior.
 */
package com.example.sytetro;

import android.app.Activity;

public class LinkedIn  extends Activity{
}
