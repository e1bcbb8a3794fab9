// Stands in for a struct of the vendor's native NetSDK (com.company.NetSDK): the (empty) answer to
// INetSDK.InitDevAccount.
package com.company.NetSDK;

public class NET_OUT_INIT_DEVICE_ACCOUNT {
}
