package com.dratetro.central.rnc.mediaservice;

public class MediaServiceFactory {
	private static IMediaService instance = null;
	
	private static final String BACKGROUND_SERVICENAME = "com.dratetro.dms.transcodeservice";
	
	/**
	 * Builds one CachedMediaService whose service name is the fixed background name. If
	 * construction throws, the exception is printed and null is returned.
	 */
	public static IMediaService getInstance() throws MediaServiceFailedException {		
		try {
			if (instance == null){
				instance = new CachedMediaService() {
					@Override
					protected String getDMSServiceName() {	
						
						return BACKGROUND_SERVICENAME;
					}
				};
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		return instance;
	}
	
	
}
