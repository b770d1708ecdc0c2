package com.brirolor.auction.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.widget.EditText;

import com.brirolor.auction.activity.base.Interfaces;
import com.brirolor.auction.network.KlumbaApiClient_;
import com.brirolor.auction.network.Server200Exception;
import com.brirolor.auction.network.model.PaymentData;
import com.brirolor.auction.network.responce.GenericAnswer;
import com.brirolor.auction.payment.LiqpaymentService_;
import com.brirolor.auction.rx.SingleTerminateSubscriber;

import java.math.BigDecimal;

import timber.log.Timber;

/**
 * Balance top-up through LiqPay: the user enters an amount, the server creates the payment, the
 * LiqPay checkout page opens in the browser and LiqpaymentService keeps checking the payment's
 * status until it is paid.
 */
public class LiqpayHelper {

    /**
     * The dialog is returned unshown. An empty or unreadable amount does nothing.
     */
    public static Dialog createAddFundsDialog(final Context context,
                                              final Interfaces.NetworkErrorDisplayActivity errorDisplayer,
                                              final Interfaces.ProgressDisplayActivity progressDisplayer) {
        final EditText etAmount = new EditText(context);
        etAmount.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        etAmount.setHint("Сумма, грн");

        return new AlertDialog.Builder(context)
                .setTitle("Пополнение счёта")
                .setView(etAmount)
                .setNegativeButton("Отмена", null)
                .setPositiveButton("Пополнить", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        BigDecimal amount;
                        try {
                            amount = new BigDecimal(etAmount.getText().toString().trim());
                        } catch (NumberFormatException e) {
                            return;
                        }
                        createPayment(context, amount, errorDisplayer, progressDisplayer);
                    }
                })
                .create();
    }

    static void createPayment(final Context context, BigDecimal amount,
                              final Interfaces.NetworkErrorDisplayActivity errorDisplayer,
                              final Interfaces.ProgressDisplayActivity progressDisplayer) {
        progressDisplayer.showBlockingLoader();
        KlumbaApiClient_.getInstance_(context).get().createPayment(amount)
                .subscribe(new SingleTerminateSubscriber<GenericAnswer<PaymentData>>() {
                    @Override
                    public void doOnSuccess(GenericAnswer<PaymentData> answer) {
                        PaymentData payment = answer.getData();
                        if (payment == null) {
                            errorDisplayer.onError(new Server200Exception(answer));
                            return;
                        }
                        Timber.d("createPayment: %s", payment);
                        LiqpaymentService_.intent(context).onPaymentStarted(payment.orderId).start();
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(payment.redirectURL)));
                    }

                    @Override
                    public void doOnError(Throwable error) {
                        errorDisplayer.onError(error);
                    }

                    @Override
                    public void doOnTerminate() {
                        progressDisplayer.hideBlockingLoader();
                    }
                });
    }
}
