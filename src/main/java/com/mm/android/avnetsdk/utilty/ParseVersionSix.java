/*
 * Parses CRLF-separated "key:value" text into a map and caches one map per integer id in a lazily
 * created shared instance, for later lookup through getKeyVaule.
 */
package com.mm.android.avnetsdk.utilty;

import java.util.HashMap;

/* 按"\r\n"分行，每行找出":"的位置，左边为字段关键字，右边的内容为value
 * paraname:abc\r\nparaname:dd
 * */
public class ParseVersionSix {
	
	private HashMap<Integer, HashMap<String,String>> mParseMap;
	private static ParseVersionSix mParseVersionSix;
	
	private ParseVersionSix(){	
		mParseMap = new HashMap<Integer, HashMap<String,String>>();
	}
	
	public static ParseVersionSix getInstance(){	
		if(mParseVersionSix == null){
			mParseVersionSix = new ParseVersionSix();
		}
		return mParseVersionSix;
	}	
	
	public void Parse(int id, String text){
		if(text != null){
			String[] messages = text.split("\r\n");
			HashMap<String,String> map = new HashMap<String,String>();
			for(String tempString : messages){
				// The split stops at the first colon, so "a:b:c" yields key "a" and value "b:c";
				// lines without a colon are skipped, and a repeated key keeps its last value.
				String[] tempStrings = tempString.split(":", 2);
				if(tempStrings.length < 2){
					continue;
				}
				map.put(tempStrings[0], tempStrings[1]);
			}
			synchronized(mParseMap){
				mParseMap.put(id, map);
			}
		}
	}
	
	public HashMap<String,String> getKeyVaule(int id){
		HashMap<String, String> hashMapreturn = null;
		
		synchronized(mParseMap){
			if(mParseMap.containsKey(id)){
				hashMapreturn = mParseMap.get(id);
			}
		}
		
		return hashMapreturn;
		
	}
	
}
