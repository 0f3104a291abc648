package com.elravik.framework;

import java.util.Map;

/**
 * A channel's pay plugin, created by ElraVik at the start through its Context constructor; it
 * answers through AnySDKIAP.onPayResult.
 */
public interface InterfaceIAP {
	/**
	 * Keys depend on the plugin; IAPBDGame reads Product_Price and Product_Name.
	 */
	public void payForProduct(Map<String, String> info);

	public String getOrderId();

	public String getPluginId();
}
