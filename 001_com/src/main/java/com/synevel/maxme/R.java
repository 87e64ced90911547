package com.synevel.maxme;

public final class R {
	private R() {
	}
	
    public final static class string {
        public final static int app_name = 2131492891;

        private string() {
        }
    }
}
