/*
 * Supplies static Rx transformers that turn a Single of a server answer into a Single of its data.
 * An answer whose errors are null or empty yields getData(). Any error entry throws
 * Server200Exception, which map turns into a failure of the Single, so subscribers see
 * server-reported errors in onError.
 */
package com.brirolor.auction.fragment.base;

import com.brirolor.auction.network.Server200Exception;
import com.brirolor.auction.network.model.BasicData;
import com.brirolor.auction.network.responce.GenericAnswer;

import rx.Single;
import rx.functions.Func1;

public class NetworkRxFragment extends AnalyticsFragment {

    public static <DATA extends BasicData> Single.Transformer<GenericAnswer<? extends DATA>, DATA> applyNetworkConditionsSingle() {
        return new Single.Transformer<GenericAnswer<? extends DATA>, DATA>() {
            @Override
            public Single<DATA> call(Single<GenericAnswer<? extends DATA>> httpAnswerObservable) {
                // Consists only of the error handling below, so it gives the same result as
                // applyErrorHandlingSingle.
                return httpAnswerObservable.compose(NetworkRxFragment.<DATA>applyErrorHandlingSingle());
            }
        };
    }

    public static void applyNetworkBackOff() {
    }

    public static <D extends BasicData> Single.Transformer<GenericAnswer<? extends D>, D> applyErrorHandlingSingle() {
        return new Single.Transformer<GenericAnswer<? extends D>, D>() {
            @Override
            public Single<D> call(Single<GenericAnswer<? extends D>> abcdSingle) {
                return abcdSingle.map(new Func1<GenericAnswer<? extends D>, D>() {
                    @Override
                    public D call(GenericAnswer<? extends D> answer) {
                        //if no errors return simple data
                        if (answer.errors == null || answer.errors.length == 0) {
                            return answer.getData();
                        } else
                            throw new Server200Exception(answer);
                    }
                });
            }
        };
    }

}
