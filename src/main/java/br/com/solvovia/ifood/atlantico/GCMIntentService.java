/*
 * Lets this app's package use the shared push-message service unchanged.
 */
package br.com.solvovia.ifood.atlantico;

import br.com.solvovia.ifood.push.GCMIntentServiceDefault;

public class GCMIntentService extends GCMIntentServiceDefault{
}
