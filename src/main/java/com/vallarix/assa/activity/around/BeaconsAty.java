/*
 * Holds one static list of beacon records as string-keyed maps, initially null.
 */
package com.vallarix.assa.activity.around;

import java.util.ArrayList;
import java.util.HashMap;

public class BeaconsAty {

	public  static ArrayList<HashMap<String, Object>> beaconsList = null;
	
}
