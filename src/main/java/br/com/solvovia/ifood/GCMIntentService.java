package br.com.solvovia.ifood;

import br.com.solvovia.ifood.push.GCMIntentServiceDefault;

/**
 * Classe de GCMIntentService sem customizações
 */
public class GCMIntentService extends GCMIntentServiceDefault {
}
