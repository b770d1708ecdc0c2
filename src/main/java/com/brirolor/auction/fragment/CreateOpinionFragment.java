/*
 * Lets the user write a review of another user: a recommend / not-recommend switch, a text field
 * and, for a negative review only, a list of photos to attach. On send, the text is checked first.
 * Then every picked photo is uploaded one at a time through the base upload class, which calls
 * back into sendOpinion after each batch. Only once all photos are uploaded is the review posted
 * to the API. One progress dialog, created lazily and torn down on stop or when the request ends,
 * is shared by the photo and text stages.
 */
package com.brirolor.auction.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.brirolor.auction.R;
import com.brirolor.auction.activity.CreateOpinActivity;
import com.brirolor.auction.fragment.base.ImageUploadingFragment;
import com.brirolor.auction.fragment.base.NetworkRxFragment;
import com.brirolor.auction.network.KlumbaApiClient;
import com.brirolor.auction.network.model.MyLotInfo;
import com.brirolor.auction.network.model.OpinionsData;
import com.brirolor.auction.network.model.UserInfo;
import com.brirolor.auction.rx.SingleTerminateSubscriber;
import com.brirolor.auction.util.Dialogs;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.TextChange;
import org.androidannotations.annotations.ViewById;

import timber.log.Timber;

@EFragment(R.layout.opinion_create_fragment)
public class CreateOpinionFragment extends ImageUploadingFragment {

    public static final String TAG = "CreateOpinionFragment";

    @ViewById(R.id.rvImages)
    RecyclerView rvImages;

    @ViewById(R.id.swOpinSwitch)
    SwitchCompat swOpin;

    @ViewById(R.id.tvNotRecommend)
    TextView tvNotRecommend;

    @ViewById(R.id.tvRecommend)
    TextView tvRecommend;

    @ViewById(R.id.tvUserName)
    TextView tvUserName;

    @ViewById(R.id.etText)
    EditText etText;

    @FragmentArg
    @InstanceState
    UserInfo userInfo;

    @Bean
    KlumbaApiClient apiClient;

    ProgressDialog opinCreatingProgressDialog;

    /**
     * Default text colour of the labels, read in init before any highlighting is applied, so
     * unselected labels can be restored to it.
     */
    int textNormColor;

    @AfterViews
    void init(){
        // Must be read before the listener below first recolours the label.
        textNormColor = tvNotRecommend.getCurrentTextColor();

        CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // A checked switch means "not recommend", and only then is the photo list shown.
                rvImages.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                setSelected(tvNotRecommend,2,isChecked,redColor);
                setSelected(tvRecommend,0,!isChecked,greenColor);
            }

            private void setSelected(TextView textView, int drawPos, boolean isSelected, int selectedDrawColor){
                // getCompoundDrawables returns left, top, right, bottom, so position 2 tints the
                // right icon of the negative label and position 0 the left icon of the positive
                // label.
                textView.getCompoundDrawables()[drawPos].setColorFilter(!isSelected ? textNormColor : selectedDrawColor, PorterDuff.Mode.SRC_ATOP);
                textView.setTextColor(isSelected ? blueColor : textNormColor);
            }
        };
        swOpin.setOnCheckedChangeListener(checkedListener);
        tvNotRecommend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                swOpin.setChecked(true);
            }
        });
        tvRecommend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                swOpin.setChecked(false);
            }
        });

        tvUserName.setText("Ваш отзыв о пользователе "+ userInfo.userName);
        // setChecked(false) does not notify the listener when the switch is already unchecked, so
        // the listener is invoked directly to apply the initial colours and visibility.
        swOpin.setChecked(false);
        checkedListener.onCheckedChanged(null, false);
    }

    /**
     * These are instance initializers, so they run at construction, before init reads them despite
     * appearing below it.
     */
    int redColor = Color.parseColor("#ff5467");
    int greenColor = Color.parseColor("#00AA00");
    int blueColor = Color.parseColor("#006bc8");



    @TextChange(R.id.etText)
    void onTextChange(TextView tv, CharSequence text) {
        // Clears the "enter text" error set by sendOpinion as soon as any text is typed.
        if(etText.length() > 0 && etText.getError() != null) {
            etText.setError(null);
        }
    }

    @Click(R.id.bSendOpin)
    void sendOpinion(){
        if(etText.length() == 0) {
            etText.setError("Введите текст");
            return;
        }
        // Uploads only the next pending photo and returns. onAllPhotoUploadFinished re-enters this
        // method, so the review is posted only once uploaded equals picked.
        if(getImagesCount() != getUploadedPhotosCount()) {
            uploadPhoto(getNextFileToUpload());
            return;
        }

        if(opinCreatingProgressDialog == null){
            opinCreatingProgressDialog = createUploadProgress();
            opinCreatingProgressDialog.show();
        }

        opinCreatingProgressDialog.setMessage("Загружается текст отзыва");
        Timber.d("sendOpinion: uid %d, positive %b, text %s, images %s", userInfo.userId, !swOpin.isChecked(), etText.getText().toString(), getWebImagesNamesString());

        // The rating is inverted from the switch: checked (not recommend) sends 0, unchecked sends
        // 1, matching the logged "positive" flag.
        apiClient.get().createUserOpinion(userInfo.userId, swOpin.isChecked() ? 0 : 1, etText.getText().toString(),
                getWebImagesNamesString())
                .compose(bindUntilDestroyEvent().forSingle())
                .compose(NetworkRxFragment.<OpinionsData>applyNetworkConditionsSingle())
                .subscribe(new SingleTerminateSubscriber<OpinionsData>() {
                    @Override
                    public void doOnSuccess(OpinionsData value) {
                        Toast.makeText(getActivity(), "Отзыв добавлен", Toast.LENGTH_LONG).show();
                        getActivity().setResult(Activity.RESULT_OK);
                        getActivity().finish();
                    }

                    @Override
                    public void doOnError(Throwable error) {
                        ((CreateOpinActivity)getActivity()).onError(error);
                    }

                    @Override
                    public void doOnTerminate() {
                        // Runs after success or error, so the dialog is always released and the
                        // next send starts a fresh one.
                        if(opinCreatingProgressDialog != null){
                            opinCreatingProgressDialog.dismiss();
                            opinCreatingProgressDialog = null;
                        }
                    }
                });

    }

    /**
     * The dialog is created here if missing, because onStop or a finished request may have nulled
     * it between uploads.
     */
    protected void onPhotoUploadStarting() {
        if(opinCreatingProgressDialog == null){
            opinCreatingProgressDialog = createUploadProgress();
            opinCreatingProgressDialog.show();
        }

        opinCreatingProgressDialog.setMessage("Загружается фото");
    }

    @Override
    protected void onPhotoUploadProgressChanged(int currentProgress) {
        if(opinCreatingProgressDialog == null){
            opinCreatingProgressDialog = createUploadProgress();
            opinCreatingProgressDialog.show();
        }

        opinCreatingProgressDialog.setProgress(currentProgress);
    }

    @Override
    protected void onAllPhotoUploadFinished() {
        // Closes the loop started in sendOpinion: once the photos are done, the same checks pass
        // and the text is posted.
        sendOpinion();
    }

    @Nullable
    @Override
    protected MyLotInfo getLotInfo() {
        // Opinions have no lot, so the base class always receives null here.
        return null;
    }

    @Override
    protected RecyclerView getRvImages() {
        return rvImages;
    }

    private ProgressDialog createUploadProgress(){
        ProgressDialog dialog = Dialogs.createProgressDialog(getContext(), "Создаётся отзыв");
        // One 100-unit slot per image plus one for the text. For example, 3 images give a maximum
        // of 400.
        dialog.setMax(getImagesCount()*100 + 100);

        // The message numbers the next photo. With 1 of 3 uploaded, it reads "photo #2".
        if(getImagesCount() != getUploadedPhotosCount())
            dialog.setMessage("Загружается фото #"+ (getUploadedPhotosCount()+1));
        else
            dialog.setMessage("Загружается текст отзыва");

        return dialog;
    }

    @Override
    public void onStop() {
        // Dismissing here keeps the dialog from outliving the visible window. The upload callbacks
        // recreate it if work continues.
        if(opinCreatingProgressDialog != null){
            opinCreatingProgressDialog.dismiss();
            opinCreatingProgressDialog = null;
        }
        super.onStop();
    }
}
