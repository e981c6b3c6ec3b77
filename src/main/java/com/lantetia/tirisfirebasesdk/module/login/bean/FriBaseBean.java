package com.lantetia.tirisfirebasesdk.module.login.bean;

/** The part of a FirebaseUser, read back from its JSON, that holds the photo url. */
public class FriBaseBean {
    private Zzti zzti;

    public Zzti getZzti() {
        return zzti;
    }

    public static class Zzti {
        private String zzkc;

        public String getZzkc() {
            return zzkc;
        }
    }
}
