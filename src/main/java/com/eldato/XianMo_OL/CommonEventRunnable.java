/*
 * Runs a script-driven map change, with params read from startIndex + 1 onward: the target map,
 * the position, then up to four escort names. A value of "0" becomes null, and escort slots past
 * the array end are also null. The owner is told the step is done before CityScene is flagged for
 * an ordered change and loadMap runs.
 */
package com.eldato.XianMo_OL;

class CommonEventRunnable implements Runnable {
		final ScriptRunner owner;
		
		private final String[] params;
		private final int startIndex;
		
		CommonEventRunnable(ScriptRunner owner, String[] params, int startSeg)
		{
			this.owner = owner;
			this.params = params;
			startIndex = startSeg;
		}
		
		@Override
		public void run()
		{
			String mapName = params[startIndex+1];
			if(mapName.equals("0"))
				mapName = null;
			
			String positionName = params[startIndex+2];
			// Example: with startIndex 0 and params {cmd, "town", "gate", "0"}, escortName is null
			// and escortName1 to escortName3 are null because indexes 4 to 6 are past the end;
			// index 2 must exist or an exception follows.
			String escortName = startIndex+3 < params.length ? ((params[startIndex+3].equals("0") == true) ? null : params[startIndex+3]) : null;
			String escortName1 = startIndex+4 < params.length ?((params[startIndex+4].equals("0") == true) ? null : params[startIndex+4]) : null;
			String escortName2 = startIndex+5 < params.length ?((params[startIndex+5].equals("0") == true) ? null : params[startIndex+5]) : null;
			String escortName3 = startIndex+6 < params.length ?((params[startIndex+6].equals("0") == true) ? null : params[startIndex+6]) : null;
	
			owner.onStepDone(1, 134);
			CityScene.getInstance().changeMapByOrder = true;
			CityScene.getInstance().loadMap(mapName, positionName, escortName, escortName1, escortName2, escortName3, 18);
		}
}
