/*
 * Starts in-app payments for Lua and reports each outcome back to it. initPay first installs a
 * listener that captures the buyer's ids and amounts. It then builds the product map the IAP
 * plugin expects, with some fields set by channel id, and either pays through the single plugin or
 * shows a dialog to choose one. The chosen plugin id is kept in the static pluginId, which the
 * listener later uses to fetch the order id. On success the order is appended to a per-server,
 * per-user JSON array file in the app's files directory. For status codes 0 to 4, payCallback
 * resets the plugin's pay state and after 500 ms passes the order id or a negative code to the Lua
 * function, then releases it.
 */
package com.torrerex.td;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.elravik.framework.java.ElraVik;
import com.elravik.framework.java.AnySDKIAP;
import com.elravik.framework.java.ElraVikListener;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lib.Function;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Pay {
	
	/**
	 * Written by initPay or a dialog click just before payForProduct and read by the listener on
	 * success, so getOrderId asks the same plugin that took the payment.
	 */
	private static String pluginId = null;
	
	/**
	 * The file name is the MD5 of "recharge|serverId|mobiUid": serverId 3 and mobiUid "u1" give
	 * the key "recharge|3|u1". Each call reads the existing array, appends one order object and
	 * rewrites the whole file.
	 */
	private static void saveOrder(final int serverId, final String mobiUid, final String orderId, final int rmb, final int ingot, final int realIngot) {
		
		String key = "recharge" + "|" + serverId + "|" + mobiUid;
		
		File orderFile = new File( Towerdefence.getActivity().getFilesDir().getAbsolutePath() + "/" + Function.MD5(key));
		
		JSONArray array = null;
		// If the file holds text that does not start with '[', or fails to parse from the start,
		// the array starts empty and the earlier content is overwritten.
		if (orderFile.exists()) {
	        String result = readFile(orderFile);
	        if (result != null)
	            array = analyzeOrderJson(result);
	        else
	            array = new JSONArray();
		} else {
			array = new JSONArray();
			try {
				orderFile .createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		array.put(toOrderJson(orderId, rmb ,ingot, realIngot));
		
		OutputStreamWriter ow = null;
		BufferedWriter bw = null;
		try {
			// FileOutputStream without the append flag truncates the file, so it always holds the
			// full array as one JSON text.
			ow = new OutputStreamWriter(new FileOutputStream(orderFile), "UTF-8");
			bw = new BufferedWriter(ow);
			bw.write(array.toString());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		finally
		{
			try {
				ow.flush();
				bw.flush();
				bw.close();
				ow.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * mobi is the MD5 of this object's JSON text, holding only the four fields above, followed by
	 * "recharge_". It is computed before mobi is added, so a checker must rebuild that same text
	 * without mobi.
	 */
	private static JSONObject toOrderJson(String orderId, int chargeMoney, int ingot, int realIngot)
    {
		JSONObject obj = new JSONObject();
		
		try {
			obj.put("order_id", orderId); 	
			obj.put("charge_money", chargeMoney); 
			obj.put("ingot", ingot); 
			obj.put("real_ingot", realIngot); 	
			obj.put("mobi",Function.MD5( obj.toString() +  "recharge_") );
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return obj;
    }
	
	/**
	 * Only the first character is checked, so text starting with '[' can still fail to parse;
	 * analyzeOrderJson handles that case.
	 */
	private static boolean isJsonArray(String value) {
        return (value == null || TextUtils.isEmpty(value) || value.charAt(0) == '[');
    }

    /**
     * Each element is copied into a new array. If parsing fails or an element is not an object,
     * the exception is caught and the elements copied before it are kept.
     */
    private static JSONArray analyzeOrderJson(String json) {
        JSONArray array = new JSONArray();
        
        if ( isJsonArray(json) ) {
    		JSONArray parsed;
			try {
				parsed = new JSONArray(json);
	            JSONObject temp;
	            for (int i = 0; i < parsed.length(); i++) {
	                temp = parsed.getJSONObject(i);
	                array.put(temp);
	            }
			} catch (JSONException e) {
				e.printStackTrace();
			}
        }
        
        return array;
    }
	
	private static void payCallback(final String order, final int callback) {
		// Pay state is reset at once, before the delayed Lua call.
		AnySDKIAP.getInstance().resetPayState();
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				Towerdefence.runPayOver(new Runnable() {

					@Override
					public void run() {
						Cocos2dxLuaJavaBridge.callLuaFunctionWithString(
								callback, order);
						Cocos2dxLuaJavaBridge
								.releaseLuaFunction(callback);
					}

				});
				// This runs on the handler's thread right after the Lua call is handed to
				// runPayOver.
				Towerdefence.setPause(true);
			}
		}, 500);
	}
	
	/**
	 * Returns null for an empty or unreadable file, otherwise the whole content decoded with the
	 * default charset, which on Android is UTF-8 and matches what saveOrder writes.
	 */
	private static String readFile(final File orderFile) {
		String content = null;
		
        FileInputStream inpStream = null;
        ByteArrayOutputStream outputStream = null;

        try {
            inpStream = new FileInputStream(orderFile);
            outputStream = new ByteArrayOutputStream();
            byte[] chunk = new byte[1024];
            int length = 0;
            while (true) {
                // Reads in 1024-byte chunks until read returns -1 at end of file.
                length = inpStream.read(chunk);
                if (length == -1)
                    break;
                outputStream.write(chunk, 0, length);
            }
            if (outputStream.size() > 0) {
                content = outputStream.toString();
            }
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            try {
                // If the file cannot be opened, outputStream is still null and close throws a
                // NullPointerException.
                outputStream.close();
                inpStream.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        return content;
	}
	
	/**
	 * Shows one button per plugin id. The tag holds the id and the label is the string resource
	 * named "Channel" plus the id. A click stores that id in pluginId and pays with the same
	 * product map, and a later click on another button starts another payment.
	 */
	private static void choosePayMode(Context context, ArrayList<String> pluginIds, final Map<String, String> productInfo) {
        LinearLayout layout = new LinearLayout(context);

        View.OnClickListener clickListener = new View.OnClickListener() {
        	
			@Override
			public void onClick(View v) {
				Pay.pluginId = (String)v.getTag();
				AnySDKIAP.getInstance().payForProduct(Pay.pluginId, productInfo);
			}
		};
        for (int i = 0; i < pluginIds.size(); i++) {

            Button btn = new Button(context);
            String tag = pluginIds.get(i);
            String text="Channel"+tag;
            btn.setText(context.getResources().getIdentifier(text, "string",
                            context.getPackageName()));
            btn.setOnClickListener(clickListener);
            btn.setTag(tag);
            layout.addView(btn);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(layout);
        builder.setTitle("UI PAY");
        builder.show();
    }
	
	/**
	 * rmb becomes Product_Price, ingot names the product, and realIngot travels only inside EXT as
	 * charge_ingot; payCallback is the Lua handle that gets the result.
	 */
	public static void initPay(String roleName, String roleID, String roleBalance, String mobiUid, int serverID,
			int roleLV, int vipLV, int rmb, int ingot, int realIngot, final int payCallback) {
		
		// The listener is replaced for every payment that starts, so its captured role and amount
		// values belong to the payment it answers.
		setPayListener(mobiUid, serverID, rmb, ingot, realIngot, payCallback);
		Map<String, String> cpInfo = new HashMap<String, String>();
		cpInfo.put("Product_Price", String.valueOf(rmb));
		// Channel 000078 gets the fixed product id "1". Any other channel gets the ingot count
		// plus a fixed suffix, so ingot 60 gives "60" followed by the suffix.
		if (ElraVik.getInstance().getChannelId().equals("000078")) {
			cpInfo.put("Product_Id", "1");
		} else {
			cpInfo.put("Product_Id", ingot+"元宝");
		}
		
		cpInfo.put("Server_Id", String.valueOf(serverID));
		// Both branches set Product_Count to "1"; only Product_Name differs, and channel 000020
		// puts the ingot count in it.
		if (ElraVik.getInstance().getChannelId().equals("000020") ) {
			cpInfo.put("Product_Count", "1");
			cpInfo.put("Product_Name", "*"+ingot+"元宝");
		} else {
			cpInfo.put("Product_Name", "元宝");
			cpInfo.put("Product_Count", "1");
		}
		
		cpInfo.put("Role_Id", roleID);
		cpInfo.put("Role_Name", roleName);
		cpInfo.put("Role_Grade", String.valueOf(roleLV));
		cpInfo.put("Role_Balance", roleBalance);		
		
		JSONObject jobj = new JSONObject();
		
		try {
			jobj.put("mobi_uid", mobiUid);
			jobj.put("ingot", ingot);
			jobj.put("charge_ingot", realIngot);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// EXT is a JSON string, for example {"mobi_uid":"u1","ingot":60,"charge_ingot":66} for
		// mobiUid "u1", ingot 60 and realIngot 66.
		cpInfo.put("EXT", jobj.toString());
		
        ArrayList<String> pluginIds = AnySDKIAP.getInstance().getPluginId();
        // Exactly one plugin pays directly; zero or several plugins lead to the chooser dialog,
        // which is empty when there are none.
        if (pluginIds.size() == 1) {
        	Pay.pluginId = pluginIds.get(0);
            AnySDKIAP.getInstance().payForProduct(Pay.pluginId, cpInfo);
        } else {
            choosePayMode(Towerdefence.getActivity(), pluginIds, cpInfo);
        }
	}
	
	private static void setPayListener(final String mobiUid, final int serverId, final int rmb, final int ingot, final int realIngot, final int payCallback) {
		AnySDKIAP.getInstance().setListener(new ElraVikListener(){
			
			@Override
			public void onCallBack(int code, String info){
				Log.d("cocos2d-x", "pay status = " + code + ", info = " + info);
				switch (code) {
				case 0: // pay succeeded
					Toast.makeText(Towerdefence.getActivity(), R.string.pay_success, Toast.LENGTH_SHORT).show();
					// Locale.US keeps the lowercasing independent of the device language, and the
					// saved order and the Lua result use the same lowercased id.
					String orderId = AnySDKIAP.getInstance().getOrderId(Pay.pluginId).toLowerCase(Locale.US);
					saveOrder(serverId, mobiUid, orderId, rmb, ingot, realIngot);
					payCallback(orderId, payCallback);
					break;
				case 1: // pay failed
					Toast.makeText(Towerdefence.getActivity(), R.string.pay_failure, Toast.LENGTH_SHORT).show();
					// Failures reach Lua as negative strings in place of an order id: code 1 gives
					// "-1", 2 gives "-2", 3 gives "-3" and 4 gives "-4".
					payCallback(String.valueOf(-1), payCallback);
					break;
				case 2: // pay cancelled
					Toast.makeText(Towerdefence.getActivity(), R.string.pay_cancel, Toast.LENGTH_SHORT).show();
					payCallback(String.valueOf(-2), payCallback);
					break;
				case 3:
					Toast.makeText(Towerdefence.getActivity(), R.string.network_error, Toast.LENGTH_SHORT).show();
					payCallback(String.valueOf(-3), payCallback);
					break;
				case 4:
					Toast.makeText(Towerdefence.getActivity(), R.string.pay_overtime, Toast.LENGTH_SHORT).show();
					payCallback(String.valueOf(-4), payCallback);
					break;
				// Codes 5 and 6 neither reset pay state nor answer Lua, so the Lua handle stays
				// held.
				case 5:
				case 6:
				    break;
				// Code 7 and all unlisted codes reset pay state without calling Lua.
				case 7:
					AnySDKIAP.getInstance().resetPayState();
					break;
				default:
					AnySDKIAP.getInstance().resetPayState();
					break;
				}
				
			}
		});
	}
}
