package com.lantetia.tirisfirebasesdk.module.login.activity;
public class FacebookLoginActivity extends android.app.Activity {
}
