/*
 * Offers monthly and yearly prediction subscriptions through the library Billing helper, taking
 * each SKU from a string resource. Once a purchase is reported as complete, it sends the host a
 * payload through mListener asking for the big-data prediction view and shows a greeting toast.
 */
package mobi.ixlarel.drawresult.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import mobi.ixlarel.drawresult.R;
import mobi.ixlarel.library.core.fragment.BaseFragment;
import mobi.ixlarel.library.core.object.Billing;

public class PredictionSubs extends BaseFragment {

  final public static String ARGS_SUBS       = "ARGS_SUBS";
  final public static String ARGS_PREDICTION = "ARGS_PREDICTION";

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setTitle(R.string.prediction_subs_title);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.prediction_subs, container, false);
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    view.findViewById(R.id.btnMonthly).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        subscribe(getString(R.string.key_prediction_monthly_sku));
      }
    });

    view.findViewById(R.id.btnYearly).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        subscribe(getString(R.string.key_prediction_yearly_sku));
      }
    });
  }

  // Subscribe
  private void subscribe(String sku) {
    Billing.subscribe(getActivity(), sku, new Billing.PurchaseStatusListener() {
      @Override
      public void onStatusUpdated(boolean isPurchased) {
        // Only a true status sends the payload and shows the toast; a false status is ignored.
        if (isPurchased) {
          Bundle payload = new Bundle();
          // ARGS_PREDICTION marks this as a prediction request. ARG_BIG_DATA is the same key
          // PredictionMain reads to choose big-data mode.
          payload.putBoolean(ARGS_PREDICTION, true);
          payload.putBoolean(PredictionPage.ARG_BIG_DATA, true);
          mListener.onFragmentInteraction(payload);

          Toast.makeText(getContext(), R.string.prediction_subs_greeting, Toast.LENGTH_LONG).show();
        }
      }
    });
  }
}
