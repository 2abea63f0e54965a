/*
 * Builds the confirmation dialog for redeeming a perk against an entity's points balance.
 * newInstance puts the title resource id, the entity and the perk into the argument bundle and
 * keeps the click listener in a field. onCreateDialog reads these back, computes the balance left
 * after redemption, and fills an inflated layout with the message, the perk title, the cost and
 * the remaining balance. Confirm calls the stored listener. Cancel has no listener of its own, so
 * it only closes the dialog.
 */
package com.weldaza.fma.views.fragments.dialogs;

import android.app.Dialog;
import android.app.EngageDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.weldaza.fma.R;
import com.weldaza.fma.model.PKVEntity;
import com.weldaza.fma.model.Perk;
import com.weldaza.fma.util.ColorHelper;
import com.weldaza.fma.util.DialogHelper;

public class VoucherConfirmationFragmentDialog extends DialogFragment {

    private static final String TITLE = "title";
    private static final String ENTITY = "entity";
    private static final String PERK = "perk";

    /**
     * Attached to the positive button. It is kept in a field rather than in the argument bundle,
     * so it is only set on an instance built through newInstance.
     */
    private DialogInterface.OnClickListener onClickListener;

    /**
     * Create a new instance of this fragment.
     * @return Instance of this fragment.
     */
    public static VoucherConfirmationFragmentDialog newInstance(int title, PKVEntity entity, Perk perk, DialogInterface.OnClickListener onClickListener) {
        VoucherConfirmationFragmentDialog fragment = new VoucherConfirmationFragmentDialog();
        Bundle args = new Bundle();
        args.putInt(TITLE, title);
        args.putSerializable(ENTITY, entity);
        args.putSerializable(PERK, perk);
        fragment.setArguments(args);
        // The title is a string resource id, later passed to setTitle. The entity and perk travel
        // as Serializable values in the arguments.
        fragment.onClickListener = onClickListener;
        return fragment;
    }

    public VoucherConfirmationFragmentDialog() {
        //Required empty constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle b = getArguments();
        EngageDialog.Builder builder = DialogHelper.getDialogBuilder(getActivity());
        Resources res = getActivity().getResources();
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View confirmationView = inflater.inflate(R.layout.pkv_voucher_confirmation_dialog, (ViewGroup) getView(), false);
        Perk perk = (Perk) b .getSerializable(PERK);
        PKVEntity entity = (PKVEntity) b.getSerializable(ENTITY);
        // Points left after redeeming, which may be negative. Example: a balance of 120 with a
        // 150-point perk gives -30, which selects the not-enough message and red balance text
        // below.
        int balance = entity.getBalance() - perk.getPoints();
        // Zero counts as enough, so a perk that costs exactly the whole balance shows the enough
        // message.
        int msgId = balance >= 0 ? R.string.pkv_voucher_message_enough : R.string.pkv_voucher_message_not_enough;
        TextView message = (TextView) confirmationView.findViewById(R.id.message);
        TextView perkTitle = (TextView) confirmationView.findViewById(R.id.pkv_redeem_title);
        TextView pointDesc = (TextView) confirmationView.findViewById(R.id.pkv_redeem_perk_point);
        TextView balanceDesc = (TextView) confirmationView.findViewById(R.id.pkv_redeem_remaining_balance);
        message.setText(msgId);
        // The message uses the primary menu text colour at 80% alpha, dimmer than the balance
        // line.
        message.setTextColor(ColorHelper.adjustAlpha(res.getColor(R.color.menuPrimaryText), 0.8f));
        perkTitle.setText(perk.getTitle());
        // The cost is shown negated through the pkv_perks_pts format, so a 50-point perk reads as
        // -50.
        pointDesc.setText(res.getString(R.string.pkv_perks_pts, String.valueOf(-perk.getPoints())));
        balanceDesc.setText(res.getString(R.string.pkv_perks_pts, String.valueOf(balance)));
        // Only a negative balance turns red. Zero and positive balances keep the normal text
        // colour.
        balanceDesc.setTextColor(balance < 0 ? Color.RED : res.getColor(R.color.menuPrimaryText));

        builder.setTitle(b.getInt(TITLE))
            .setPositiveButton(R.string.confirm, onClickListener)
            .setNegativeButton(R.string.cancel, null)
            .setView(confirmationView);
        return builder.create();
    }
}
