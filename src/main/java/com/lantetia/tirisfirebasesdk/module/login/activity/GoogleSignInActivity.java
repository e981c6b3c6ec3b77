package com.lantetia.tirisfirebasesdk.module.login.activity;
public class GoogleSignInActivity extends android.app.Activity {
}
