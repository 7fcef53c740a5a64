/*
 * Shows the live progress of a placed order, with a countdown while the restaurant confirms it.
 * The order comes from the launching intent or from saved state; when there is none, the first
 * entry of the server's one-day order list is used. A timeout config request then sets the wait,
 * startTimeWithAdjust() works out the remaining seconds, and a one-second Timer counts them down.
 * rotina() turns the newest status description into screen state and, while updates are on, a
 * five-second Timer polls the order status and feeds each reply back into rotina(). onStop()
 * cancels both timers and the pending rating popup; onStart() restarts the countdown and rotina()
 * once canContinue is set.
 */
package br.com.solvovia.ifood;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.solvovia.ifood.utils.TrackingHelper;

import com.miretec.webservice.client.Request;
import com.miretec.webservice.client.RequestListener;
import com.miretec.webservice.client.ResponseListener;
import com.miretec.webservice.model.JSONResponse;
import com.miretec.webservice.model.order.Order;
import com.miretec.webservice.model.order.OrderFilter;
import com.miretec.webservice.model.order.RestaurantOrder;
import com.miretec.webservice.model.order.StatusOrder;
import com.miretec.webservice.util.JSONUtils;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

public class StatusOrderActivity extends BaseActivity {

	/*
	 * Componentes
	 */
	private ImageView ic_display_loader_base;
	/**
	 * Animated spinner drawn over ic_display_loader_base; it is hidden when the order reaches a
	 * cancelled, refused or received state.
	 */
	private ImageView ic_display_loader;
	/**
	 * Holds the countdown as "MMmSSs", written by timerCountdown() through runOnUiThread because
	 * ticks arrive on the Timer thread.
	 */
	private TextView status_time;
	private TextView status_title;
	private TextView status_subtitle;
	private TextView status_text;
	private Button btn_novo_pedido;
	private Button btn_detalhes_pedido;
	private Button btn_tentar_novamente;

	/*
	 * Animação (Intermitência) e timers
	 */
	private AnimationDrawable frameAnimation;
	/**
	 * One-second countdown Timer, null whenever no countdown is scheduled; startTimeWithAdjust()
	 * and onStart() test for null so they never schedule a second one.
	 */
	private Timer timer;
	/**
	 * One-shot flags: on a screen not opened from the history, the first rotina() pass shows the
	 * sending state and the second the sent state, whatever the status says, and each flag clears
	 * itself when used.
	 */
	private boolean firstFlag;
	private boolean secondFlag;

	/*
	 * Data interna (API)
	 */
	private Order order;
	/**
	 * Order times arrive as yyyyMMddHHmmss text; onCreate() gives the formatter the São Paulo time
	 * zone, so parse() reads that text as São Paulo wall-clock time and returns epoch
	 * milliseconds.
	 */
	private SimpleDateFormat orderDateFormater = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
	// Handler auxiliar do TimerTask
	private Handler mHandler = new Handler();
	// Timer de atualização do status do pedido
	private Timer refreshTimer = null;

	// Segundos para esperar o pedido antes de habilitar o track
	private Long timeToWait = -1L;
	// Flag pré-carregamento para poder iniciar o trace do pedido
	private Boolean canContinue = false;
	// Flag loop de verificação de Status
	private Boolean atualiza = false;

	// Segundos restantes do timer
	private Long timeLeftInSeconds;

	// Vindo do histórico
	private boolean fromAddressList = false;

	/**
	 * Restaurant details from the launching intent, passed unchanged to the details and error
	 * screens.
	 */
	private String logoUrl;

	private String restaurantPhone;

	private String restaurantName;

	private String orderNumber;

	// Alert de falha de conexão (cancelar pedido)
	private boolean fail = false;

	/**
	 * Server clock in milliseconds, taken from the order-list timestamp, else from the config's
	 * baseTime, else from saved state; it stays null until one of these arrives, so
	 * onSaveInstanceState() writes it only when set.
	 */
	private Long serverTime;

	/**
	 * Handler and runnable of the delayed rating popup, kept in fields so onStop() can remove the
	 * popup before it fires.
	 */
	private Handler h;

	private AvaliacaoAlert avaliacao;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.status_order);

		// Must run before any parse(), or order times would be read in the device's default zone.
		orderDateFormater.setTimeZone(TimeZone.getTimeZone("America/Sao_Paulo"));

		logoUrl = getIntent().getStringExtra("logoUrl");
		restaurantPhone = getIntent().getStringExtra("restaurantPhone");
		restaurantName = getIntent().getStringExtra("restaurantName");
		orderNumber = getIntent().getStringExtra("orderNumber");

		ic_display_loader_base = (ImageView) findViewById(R.id.ic_display_loader_base);
		ic_display_loader = (ImageView) findViewById(R.id.ic_display_loader);
		status_time = (TextView) findViewById(R.id.status_time);
		status_title = (TextView) findViewById(R.id.status_title);
		status_subtitle = (TextView) findViewById(R.id.status_subtitle);
		status_text = (TextView) findViewById(R.id.status_text);
		btn_novo_pedido = (Button) findViewById(R.id.status_btn_novo_pedido);
		btn_detalhes_pedido = (Button) findViewById(R.id.status_btn_detalhes_pedido);
		btn_tentar_novamente = (Button) findViewById(R.id.status_btn_tentar_novamente);

		ic_display_loader_base.setImageResource(R.drawable.ic_display_loader_base);

		// The loader animation starts at once, so the spinner turns while the first requests are
		// in flight.
		ic_display_loader.setBackgroundResource(R.drawable.ic_display_loader);
		frameAnimation = (AnimationDrawable) ic_display_loader.getBackground();
		frameAnimation.start();

		// All three buttons stay hidden until rotina() reaches a final state.
		btn_novo_pedido.setVisibility(View.GONE);
		btn_detalhes_pedido.setVisibility(View.GONE);
		btn_tentar_novamente.setVisibility(View.GONE);

		btn_novo_pedido.requestFocus();
		btn_novo_pedido.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		btn_detalhes_pedido.requestFocus();
		btn_detalhes_pedido.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(StatusOrderActivity.this, OrderDetailsActivity.class);
				intent.putExtra("order", order);
				intent.putExtra("restaurantPhone", restaurantPhone);
				intent.putExtra("logoUrl", logoUrl);
				intent.putExtra("restaurantName", restaurantName);
				intent.putExtra("orderNumber", orderNumber);
				startActivity(intent);
			}
		});

		btn_tentar_novamente.requestFocus();
		btn_tentar_novamente.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The order time "-1" fails to parse and the status is cleared, so any rotina()
				// pass before the new screen opens skips every status branch; the flags and
				// countdown are reset as for a fresh screen.
				order.setTime("-1");
				order.getRestaurantOrder().get(0).setStatus(null);
				firstFlag = true;
				secondFlag = true;
				timeLeftInSeconds = -1l;
				atualiza = true;

				// Resubmit
				final Request request = getAgent().checkout(order);
				request.setOnRequestListener(new RequestListener() {

					@Override
					public void onProgressUpdate(String... values) {
						setProgressMessage(values);
					}

					@Override
					public void onPreExecute() {
						startProgress();
					}

					@Override
					public void onPostExecute(JSONResponse response) {
						stopProgress();
					}

					@Override
					public void onAlert(String title, String message) {
						// Recorded so that timerCountdown(), on reaching zero, opens the error
						// screen instead of just stopping.
						fail = true;
						StatusOrderActivity.this.onAlert(title, message, request);
					}
				});

				request.setOnResponseListener(new ResponseListener() {

					@Override
					public void onResponse(JSONResponse response) {
						// On success checkout() finishes this screen and opens a new status screen
						// for the resubmitted order.
						StatusOrderActivity.this.checkout(response);
					}
				});

				request.execute();

			}
		});

		// Restored after recreation once the timeout config had arrived: the countdown resumes from
		// the saved values. Before that the screen starts as a new one, sending its requests again.
		if (savedInstanceState != null && savedInstanceState.getLong("timeToWait", -1) != -1) {
			// Only reached when the saved timeToWait is not -1, that is, after config() had
			// already run.
			order = (Order) savedInstanceState.getSerializable("order");
			firstFlag = savedInstanceState.getBoolean("firstFlag", true);
			secondFlag = savedInstanceState.getBoolean("secondFlag", true);

			fromAddressList = savedInstanceState.getBoolean("fromAddressList", false);

			// A null saved order is fetched again exactly as on a fresh history launch.
			if (order == null) {
				/*
				 * A order será nula quando vier do histórico de pedidos, aqui
				 * começa a rotina de recuperar a order do servidor
				 */
				OrderFilter orderFilter = new OrderFilter();
				orderFilter.setDaysQty(1);

				final Request request = getAgent().ordersList(orderFilter);
				request.setOnRequestListener(new RequestListener() {

					@Override
					public void onProgressUpdate(String... values) {
						setProgressMessage(values);
					}

					@Override
					public void onPreExecute() {
						startProgress();
					}

					@Override
					public void onPostExecute(JSONResponse response) {
						stopProgress();
					}

					@Override
					public void onAlert(String title, String message) {
						fail = true;
						StatusOrderActivity.this.onAlert(title, message, request);
					}
				});

				request.setOnResponseListener(new ResponseListener() {

					@Override
					public void onResponse(JSONResponse response) {
						StatusOrderActivity.this.orderList(response);
					}
				});

				request.execute();

			} else {

				// Apenas as order do Histórico vem com order nula
				timeToWait = savedInstanceState.getLong("timeToWait", -1);
				// If serverTime was null at save time, the key is absent and getLong returns 0;
				// the time computed from it is replaced below anyway.
				serverTime = savedInstanceState.getLong("serverTime");

				Date gmt = null;
				try {
					gmt = orderDateFormater.parse(order.getTime());
				} catch (ParseException e) {
					e.printStackTrace();
				}

				// A placeholder timer keeps startTimeWithAdjust() from ticking on the recomputed time;
				// onStart() starts the countdown once the saved remaining time has replaced it.
				timer = new Timer();
				// The placeholder timer is non-null, so startTimeWithAdjust() sets the views and
				// atualiza but schedules no ticks.
				if (gmt != null) {
					startTimeWithAdjust(gmt.getTime());
				}
				timer.cancel();
				timer = null;
				// The saved remaining seconds replace the recomputed ones, so the countdown
				// resumes where it stopped; 295 is used only if the key is missing.
				timeLeftInSeconds = savedInstanceState.getLong("timeLeftInSeconds", 295);

				// onStart(), which follows onCreate(), sees this flag and starts the countdown and
				// rotina().
				canContinue = true;
			}

		} else {
			Intent intent = getIntent();
			// Fresh start: the order, if any, comes from the intent, and both one-shot flags are
			// armed.
			order = intent != null ? (Order) intent.getSerializableExtra("order") : null;
			firstFlag = true;
			secondFlag = true;

			fromAddressList = intent != null ? intent.getBooleanExtra("fromAddressList", false) : false;
			// -1 means no countdown yet; a tick at this value goes straight to the zero branch.
			timeLeftInSeconds = -1l;

			if (order == null) {
				/*
				 * A order será nula quando vier do histórico de pedidos, aqui
				 * começa a rotina de recuperar a order do servidor
				 */
				OrderFilter orderFilter = new OrderFilter();
				// Only the last day's orders are requested, and orderList() keeps the first one
				// returned.
				orderFilter.setDaysQty(1);

				final Request request = getAgent().ordersList(orderFilter);
				request.setOnRequestListener(new RequestListener() {

					@Override
					public void onProgressUpdate(String... values) {
						setProgressMessage(values);
					}

					@Override
					public void onPreExecute() {
						startProgress();
					}

					@Override
					public void onPostExecute(JSONResponse response) {
						stopProgress();
					}

					@Override
					public void onAlert(String title, String message) {
						fail = true;
						StatusOrderActivity.this.onAlert(title, message, request);
					}
				});

				request.setOnResponseListener(new ResponseListener() {

					@Override
					public void onResponse(JSONResponse response) {
						StatusOrderActivity.this.orderList(response);
					}
				});

				request.execute();

			} else {

				// Rotina "normal"

				final Request request = getAgent().config("ifood.general.pdd_timeout");
				// Every request here reports progress and alerts the same way; only the response
				// handler differs.
				request.setOnRequestListener(new RequestListener() {

					@Override
					public void onProgressUpdate(String... values) {
						setProgressMessage(values);
					}

					@Override
					public void onPreExecute() {
						startProgress();
					}

					@Override
					public void onPostExecute(JSONResponse response) {
						stopProgress();
					}

					@Override
					public void onAlert(String title, String message) {
						fail = true;
						StatusOrderActivity.this.onAlert(title, message, request);
					}
				});

				request.setOnResponseListener(new ResponseListener() {

					@Override
					public void onResponse(JSONResponse response) {
						// config() sets timeToWait, starts the countdown and runs the first
						// rotina() pass.
						StatusOrderActivity.this.config(response);
					}
				});

				request.execute();
			}

		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result, including the one from the error screen opened by timerCountdown(), closes
		// this screen.
		finish();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The page is tracked on every start, including a return from the background.
		TrackingHelper.trackPage(this, "StatusPedido");
		// On a fresh launch config() has not replied yet, so nothing runs here and config() starts
		// the countdown itself; after an onStop(), this restarts the countdown from the current
		// timeLeftInSeconds and lets rotina() resume polling.
		if (canContinue) {
			if (timer == null) {
				timer = new Timer();
				timer.schedule(new TimerTask() {

					@Override
					public void run() {
						timerCountdown();
					}
				}, 0, 1000);
			}
			canContinue = true;
			rotina();
		}

	}

	@Override
	public void onStop() {
		super.onStop();
		// Both timers and the rating popup are stopped, so no ticks, requests or dialogs occur
		// while the screen is not visible.
		if (refreshTimer != null) {
			refreshTimer.cancel();
			refreshTimer.purge();
			refreshTimer = null;
		}

		if (h != null && avaliacao != null) {
			h.removeCallbacks(avaliacao);
		}

		if (timer != null) {
			timer.cancel();
			timer.purge();
			timer = null;
		}

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("order", order);
		outState.putBoolean("firstFlag", firstFlag);
		outState.putBoolean("secondFlag", secondFlag);
		outState.putBoolean("fromAddressList", fromAddressList);
		outState.putLong("timeLeftInSeconds", timeLeftInSeconds);
		// onCreate() tests this value: -1 means config never replied, and the restored screen then
		// sends its requests again.
		outState.putLong("timeToWait", timeToWait);

		// serverTime is a Long that may still be null, so it is written only when set.
		if (serverTime != null) {
			outState.putLong("serverTime", serverTime);
		}
	}

	private void checkout(JSONResponse response) {

		// Only code "00" acts; any other reply leaves the current screen as it is.
		if (response.getCode().equals("00")) {

			Order order = JSONUtils.getDataKey("orderCheckout", Order.class, response.getData());
			// The new screen gets only the order extra, so it follows the intent path and requests
			// the timeout config again.
			finish();

			Intent intent = new Intent(this, StatusOrderActivity.class);
			intent.putExtra("order", order);
			startActivity(intent);

		}

	}

	private void orderList(JSONResponse response) {

		// A null response and codes other than "00" and "999" change nothing.
		if (response != null && "00".equals(response.getCode())) {
			fail = false;

			// Stored before config() runs, so config()'s baseTime does not overwrite it.
			serverTime = response.getTimestamp();
			List<Order> orderList = JSONUtils.getDataListKey("orderList", Order.class, response.getData());
			// With an empty or missing list the order stays null, since this path only runs when
			// there was none.
			if (orderList != null && orderList.size() > 0) {
				order = orderList.get(0);
			}

			if (order != null) {
				final Request request = getAgent().config("ifood.general.pdd_timeout");
				request.setOnRequestListener(new RequestListener() {

					@Override
					public void onProgressUpdate(String... values) {
						setProgressMessage(values);
					}

					@Override
					public void onPreExecute() {
						startProgress();
					}

					@Override
					public void onPostExecute(JSONResponse response) {
						stopProgress();
					}

					@Override
					public void onAlert(String title, String message) {
						fail = true;
						StatusOrderActivity.this.onAlert(title, message, request);
					}
				});

				request.setOnResponseListener(new ResponseListener() {

					@Override
					public void onResponse(JSONResponse response) {
						StatusOrderActivity.this.config(response);
					}
				});

				request.execute();

			} else {
				// disparar alerta nao existe order, retornar para tela principal
				final Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
				// With no order to show, a single-button dialog explains it and closes the screen
				// on OK.
				dialog.setContentView(R.layout.dialog_alert);
				dialog.setTitle(null);

				((TextView) dialog.findViewById(R.id.title)).setText(R.string.fail);
				((TextView) dialog.findViewById(R.id.message)).setText(R.string.dialog_message_noorder);

				Button btn_continuar_popin = (Button) dialog.findViewById(R.id.ok);
				btn_continuar_popin.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
						finish();
					}
				});

				((Button) dialog.findViewById(R.id.cancel)).setVisibility(View.GONE);

				dialog.show();

			}
		} else if (response != null && "999".equals(response.getCode())) {
			// "999" marks a failure, so the error screen opens when the countdown ends.
			fail = true;
		}

	}

	private void config(JSONResponse response) {

		if (response != null && "00".equals(response.getCode())) {
			// The value is the wait in seconds, and 295 is used when the key is missing;
			// non-numeric text makes Long.parseLong throw NumberFormatException.
			if (response.getData() != null && response.getData().containsKey("value")) {
				String tempo = JSONUtils.getDataKey("value", String.class, response.getData());
				timeToWait = Long.parseLong(tempo);
			} else {
				timeToWait = 295L;
			}

			// baseTime fills serverTime only when the order list has not, so on the intent path it
			// is the only source of the server clock.
			if (response.getData() != null && response.getData().containsKey("baseTime") && serverTime == null) {
				String tempo = JSONUtils.getDataKey("baseTime", String.class, response.getData());
				serverTime = Long.parseLong(tempo);
			}

			Date gmt = null;
			try {
				gmt = orderDateFormater.parse(order.getTime());
			} catch (ParseException e) {
				e.printStackTrace();
			}

			// If the order time does not parse, startTimeWithAdjust() is skipped, atualiza stays
			// false and rotina() starts no polling.
			if (gmt != null) {
				startTimeWithAdjust(gmt.getTime());
			}

			canContinue = true;
			rotina();
		}
	}

	/**
	 * Takes the order time in epoch milliseconds and sets the remaining seconds to the configured
	 * wait minus the time already elapsed on the server's clock.
	 */
	private void startTimeWithAdjust(Long time) {
		// -1 means the timeout is still unknown, so nothing is changed.
		if (timeToWait != -1) {
			timeLeftInSeconds = timeToWait;
			// Desconta o tempo já decorrido desde o pedido (horário do servidor)
			if (time != null && serverTime != null) {
				// Example: timeToWait 295, serverTime − time = 100000 ms, so 100 s have passed and
				// 195 s remain; a result of zero or less ends the countdown on its first tick.
				timeLeftInSeconds -= (serverTime - time) / 1000;
			}
			// Turning updates on lets the next rotina() pass start the status polling.
			atualiza = true;
			frameAnimation.start();
			ic_display_loader.setVisibility(View.VISIBLE);
			status_time.setVisibility(View.VISIBLE);

			// An existing timer, such as the restore placeholder, is left alone, so ticks are
			// never doubled.
			if (timer == null) {
				timer = new Timer();

				timer.schedule(new TimerTask() {

					@Override
					public void run() {
						timerCountdown();
					}
				}, 0, 1000);
			}

		}
	}

	// Implementando a rotina do cronometro regressivo !
	private void timerCountdown() {
		// Each tick removes one second, then shows the new value: 295 becomes 294, shown as
		// "04m54s".
		if (timeLeftInSeconds > 0) {
			timeLeftInSeconds--;
			// Whole hours are dropped by the modulo, so 3700 s would show as "01m40s".
			final long minutes = ((timeLeftInSeconds % 86400) % 3600) / 60;
			final long seconds = ((timeLeftInSeconds % 86400) % 3600) % 60;
			// Precisamos usar a thread principal, thread de tela para conseguir
			// atualizar a view.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					DecimalFormat df = new DecimalFormat("00");

					status_time.setText(df.format(minutes) + "m" + df.format(seconds) + "s");
				}

			});
		} else {

			// Cancela o timer
			if (timer != null) {
				// Cancelling from inside its own task stops any further runs; the field is cleared
				// so onStart() can schedule a new countdown.
				timer.cancel();
				timer.purge();
				timer = null;
			}

			// At zero the error screen opens only if the last request failed. The result of
			// RequestCode.ORDER_ERROR lands in onActivityResult, which closes this screen.
			if (fail) {

				Intent intent = new Intent(StatusOrderActivity.this, OrderErrorActivity.class);
				intent.putExtra("restaurantPhone", restaurantPhone);
				intent.putExtra("logoUrl", logoUrl);
				intent.putExtra("restaurantName", restaurantName);
				intent.putExtra("orderNumber", orderNumber);
				startActivityForResult(intent, RequestCode.ORDER_ERROR);

			}
		}

	}

	/**
	 * The branches are tested in order: cancelled or refused first, then sending, waiting or the
	 * first flag, then sent or the second flag, and received only when none of these match. A
	 * fresh screen whose status already reads RECEBIDO therefore needs three passes before it
	 * shows the received state. Each pass ends by starting polling if updates are on and no poll
	 * is running.
	 */
	private void rotina() {
		// Trata datahora GMT para comparação depois
		Date gmt = null;
		try {
			gmt = orderDateFormater.parse(order.getTime());
		} catch (ParseException e) {
			e.printStackTrace();
		}

		// Algumas flags de status
		if (order.getRestaurantOrder().get(0).getStatus() != null
				&& order.getRestaurantOrder().get(0).getStatus().size() > 0) {
			// Only the first status entry decides; a null or empty list skips every branch and
			// leaves the screen as it is.
			StatusOrder status = order.getRestaurantOrder().get(0).getStatus().get(0);
			// "ENVIANDO" does not contain "ENVIADO", so the sending and sent checks never both
			// match.
			Boolean pedidoAguardando = status.getDescription().contains("AGUARDANDO");
			Boolean pedidoEnviando = status.getDescription().contains("ENVIANDO");
			Boolean pedidoEnviado = status.getDescription().contains("ENVIADO");
			Boolean pedidoRecusado = status.getDescription().contains("RECUSADO");
			Boolean pedidoCancelado = status.getDescription().contains("CANCELADO");
			Boolean pedidoRecebido = status.getDescription().contains("RECEBIDO");

			// Tested first, so a cancellation wins over any other word in the same description.
			if (pedidoCancelado || pedidoRecusado) {
				atualiza = false;
				frameAnimation.stop();
				ic_display_loader.setVisibility(View.GONE);
				ic_display_loader_base.setImageResource(R.drawable.ic_display_loader_base);
				status_time.setVisibility(View.GONE);

				// Cancela os timers
				if (timer != null) {
					timer.cancel();
					timer.purge();
					timer = null;
				}
				if (refreshTimer != null) {
					refreshTimer.cancel();
					refreshTimer.purge();
					refreshTimer = null;
				}

				btn_novo_pedido.setVisibility(View.VISIBLE);
				btn_detalhes_pedido.setVisibility(View.GONE);
				btn_tentar_novamente.setVisibility(View.VISIBLE);

				status_title.setText("Pedido cancelado.");
				status_title.setVisibility(View.VISIBLE);
				// The second status entry holds the reason, so this branch expects the list to
				// have at least two entries.
				StatusOrder status2 = order.getRestaurantOrder().get(0).getStatus().get(1);
				if (status2.getDescription().contains("SEM CONFIRMAÇÃO")) {
					status_subtitle.setText("O restaurante " + order.getRestaurantOrder().get(0).getRestaurant().getName() + "\n"
							+ "não confirmou seu pedido a tempo :(");
					status_subtitle.setVisibility(View.VISIBLE);
					status_text.setText("O pedido foi cancelado automaticamente");
					status_text.setVisibility(View.VISIBLE);
				} else {
					status_subtitle.setText(R.string.pedido_erro_envio);
					status_subtitle.setVisibility(View.VISIBLE);
					status_text.setText(R.string.pedido_erro_rede);
					status_text.setVisibility(View.VISIBLE);
				}
			} else if (pedidoEnviando || pedidoAguardando || (firstFlag && !fromAddressList)) {
				// Clearing the flag ensures the forced sending state is shown only once.
				firstFlag = false;
				ic_display_loader.setVisibility(View.VISIBLE);
				status_time.setVisibility(View.VISIBLE);

				frameAnimation.start();
			} else if (pedidoEnviado || (secondFlag && !fromAddressList)) {
				// Clearing the flag ensures the forced sent state is shown only once; later passes
				// reach this branch only through a real ENVIADO status.
				secondFlag = false;
				ic_display_loader.setVisibility(View.VISIBLE);
				status_time.setVisibility(View.VISIBLE);

				status_title.setText(R.string.pedido_enviado);
				status_title.setVisibility(View.VISIBLE);
				status_subtitle.setText(R.string.pedido_aguarde2);
				status_subtitle.setVisibility(View.VISIBLE);
			} else if (pedidoRecebido) {
				// Received is final: updates stop, both timers are cancelled and only the details
				// button is left.
				atualiza = false;
				frameAnimation.stop();
				ic_display_loader.setVisibility(View.GONE);
				ic_display_loader_base.setImageResource(R.drawable.ic_display_loader_ok);

				status_time.setVisibility(View.GONE);

				// Cancela os timers
				if (timer != null) {
					timer.cancel();
					timer.purge();
					timer = null;
				}
				if (refreshTimer != null) {
					refreshTimer.cancel();
					refreshTimer.purge();
					refreshTimer = null;
				}

				status_title.setText("Seu pedido foi enviado ao restaurante!");
				status_title.setVisibility(View.VISIBLE);
				status_subtitle.setText(R.string.pedido_aguarde5);
				status_subtitle.setVisibility(View.VISIBLE);
				status_text.setVisibility(View.GONE);

				btn_novo_pedido.setVisibility(View.GONE);
				btn_detalhes_pedido.setVisibility(View.VISIBLE);
				btn_tentar_novamente.setVisibility(View.GONE);

				// Para que aparecer uma data legal no detalhe do pedido
				try {
					gmt = orderDateFormater.parse(order.getTime());
				} catch (ParseException e) {
					e.printStackTrace();
				}
				if (gmt != null) {
					order.setTime(orderDateFormater.format(gmt.getTime()));
				}

				// Mostra o popin de avaliação após 5 segundos
				h = new Handler();
				// The popup is posted after 5000 ms on the main thread; onStop() removes it if the
				// screen stops first.
				avaliacao = new AvaliacaoAlert();
				h.postDelayed(avaliacao, 5000);

			}
		}

		// Polling do status do pedido
		if (atualiza && refreshTimer == null && isRunning) {

			// A new poll starts only while updates are on, none is already scheduled and isRunning
			// is set, so repeated rotina() calls never stack pollers. The first poll runs at once,
			// then every 5000 ms.
			refreshTimer = new Timer();

			refreshTimer.schedule(new TimerTask() {

				@Override
				public void run() {
					// TimerTask runs on a background thread; mHandler was created with the
					// activity on the main thread, so each request is built and executed there.
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							// Atualização do status do pedido.
							final Request request = getAgent().orderStatus(order.getNumber());
							request.setOnResponseListener(new ResponseListener() {

								@Override
								public void onResponse(JSONResponse response) {
									StatusOrderActivity.this.status(response);
								}
							});

							request.execute();

						}
					});
				}
			}, 0, 5000);
		}
	}

	/**
	 * A reply with code "00" replaces the order with the one under the "status" key, clears the
	 * failure flag and runs rotina() again; "999" only marks a failure.
	 */
	private void status(JSONResponse response) {

		if (response != null && response.getCode().equals("00")) {
			fail = false;

			Order order = JSONUtils.getDataKey("status", Order.class, response.getData());

			// A reply without a status order keeps the current order, but rotina() still runs
			// again.
			if (order != null) {

				this.order = order;

			}

			// This pass can stop polling: the cancelled and received branches cancel refreshTimer.
			rotina();
		} else if (response != null && "999".equals(response.getCode())) {
			fail = true;
		}

	}

	// Mostra o popin de avaliação caso o usuário ainda não tenha avaliado
	private void showAvaliacaoAlert() {
		// Preferences are stored under the company group's name; SETTING_AVALIACAO is set only by
		// the rate-now button.
		SharedPreferences setting = getSharedPreferences(getAplicacao().getCompanyGroup(), MODE_PRIVATE);
		Boolean avaliou = false;
		if (setting != null)
			avaliou = setting.getBoolean("SETTING_AVALIACAO", false);
		// After the user has rated once, the popup never shows again.
		if (!avaliou) {
			final Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
			dialog.setContentView(R.layout.dialog_alert);
			dialog.setTitle(null);

			((TextView) dialog.findViewById(R.id.title)).setText(R.string.dialog_title_evaluate);
			((TextView) dialog.findViewById(R.id.message)).setText(R.string.dialog_message_evaluate);

			// Avaliar Agora
			Button popin_botao_avaliaragora = (Button) dialog.findViewById(R.id.ok);
			popin_botao_avaliaragora.setText(R.string.evaluate_now);
			popin_botao_avaliaragora.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					String package_name = getApplicationContext().getPackageName();
					// Opens the store listing for this app's own package id.
					intent.setData(Uri.parse("market://details?id=" + package_name));
					startActivity(intent);
					dialog.dismiss();
					SharedPreferences settings = getSharedPreferences(getAplicacao().getCompanyGroup(), MODE_PRIVATE);
					SharedPreferences.Editor e = settings.edit();
					e.putBoolean("SETTING_AVALIACAO", true);
					// commit() writes the flag synchronously before the click handler returns.
					e.commit();
				}
			});

			// Avaliar Depois
			Button popin_botao_avaliardepois = (Button) dialog.findViewById(R.id.cancel);
			popin_botao_avaliardepois.setText(R.string.evaluate_later);
			popin_botao_avaliardepois.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Nothing is saved, so the popup appears again on the next received order.
					dialog.dismiss();
				}
			});
			dialog.show();

		}
	}

	// Classe para o Alerta de avaliacao da aplicacao
	public class AvaliacaoAlert implements Runnable {

		@Override
		public void run() {
			// Posted through the handler h, so the dialog is built on the main thread.
			showAvaliacaoAlert();
		}
	}

}
