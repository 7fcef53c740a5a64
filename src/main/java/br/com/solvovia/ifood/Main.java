package br.com.solvovia.ifood;

/**
 * Tela inicial do fluxo de entrega, aberta pela SplashScreen, pela TogoActivity e pelas
 * notificações: é a tela de endereço de entrega (AddressActivity).
 */
public class Main extends AddressActivity {
}
