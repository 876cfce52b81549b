/*
 * An empty subclass of the Firebase instance-ID service that overrides nothing.
 */
package com.pridalor.nativ.common.fcm;

import com.google.firebase.iid.FirebaseInstanceIdService;

public class FCMInitializationService extends FirebaseInstanceIdService {
}
