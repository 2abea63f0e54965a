/*
 * Shows Perkville vouchers as list rows. Each row has a title, location, expiry date, status,
 * code, fine print and a barcode image drawn from the voucher code. The section base class calls
 * createItemViewHolder once per new row view to cache its widgets in the view tag. It then calls
 * bindItemView for every position, which reads that tag back. Binding always repaints the row in
 * either the active or the inactive style, so a recycled view never keeps the previous voucher's
 * colours.
 */
package com.weldaza.fma.views.fragments.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldaza.fma.R;
import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.model.GymSettings;
import com.weldaza.fma.model.PKVVoucher;
import com.weldaza.fma.util.ColorHelper;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.Writer;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.text.DateFormat;
import java.util.List;

public class VouchersArrayAdapter extends SectionArrayAdapter<PKVVoucher> {

    /**
     * Short date style in the default locale, created once and reused for every row's expiry date.
     */
    private final DateFormat dateFormatter = DateFormat.getDateInstance(DateFormat.SHORT);

    /**
     * Caches the row's child views so binding does not repeat findViewById on recycled rows.
     */
    private class VoucherHolder {
        View row;
        TextView title;
        TextView location;
        TextView expirationDate;
        TextView status;
        TextView voucherID;
        TextView finePrint;
        ImageView barcode;
    }

    /**
     * Section headers are inflated from appointment_header_row, with android.R.id.text1 as their
     * text view; every item row uses voucher_row.
     */
    public VouchersArrayAdapter(Context context, List<PKVVoucher> objects) {
        super(context, R.layout.appointment_header_row, android.R.id.text1, objects, null);
    }


    @Override
    protected int getItemResource(int position) {
        return R.layout.voucher_row;
    }

    /**
     * The holder stored in the view tag here is what bindItemView casts back, so every view passed
     * to bindItemView must have gone through this method first.
     */
    @Override
    protected void createItemViewHolder(int position, View convertView) {
        VoucherHolder holder = new VoucherHolder();
        holder.row = convertView;
        holder.status = (TextView)convertView.findViewById(R.id.voucher_status);
        holder.title = (TextView)convertView.findViewById(R.id.voucher_title);
        holder.location = (TextView)convertView.findViewById(R.id.voucher_location);
        holder.expirationDate = (TextView)convertView.findViewById(R.id.voucher_expiration_date);
        holder.voucherID = (TextView)convertView.findViewById(R.id.voucher_id);
        holder.barcode = (ImageView)convertView.findViewById(R.id.voucher_barcode);
        holder.finePrint = (TextView) convertView.findViewById(R.id.voucher_fine_print);
        convertView.setTag(holder);
    }

    @Override
    protected void bindItemView(int position, View convertView, ViewGroup parent, int viewType) {
        // The base class may return header objects as well, so this cast assumes the position
        // belongs to a voucher.
        PKVVoucher item = (PKVVoucher) getItem(position);

        CredentialsManager credentialsManager = CredentialsManager.getInstance(getContext());
        VoucherHolder holder = (VoucherHolder) convertView.getTag();

        holder.title.setText(Html.fromHtml(item.getPerkTitle()));
        GymSettings settings = credentialsManager.getGymInfo() == null ? null : credentialsManager.getGymInfo().getSettings();

        // With no gym settings the barcode falls back to CODE_39. The text label below still shows
        // the raw code, while the barcode encodes the padded string from getDataString.
        BarcodeFormat barcodeType = settings == null ? BarcodeFormat.CODE_39 : settings.getBarcodeType();
        String idString = getDataString(item.getVoucherCode(), barcodeType);

        holder.location.setText(item.getLocationName());
        holder.voucherID.setText(item.getVoucherCode());

        holder.expirationDate.setText(dateFormatter.format(item.getExpireDate()));

        holder.status.setText(item.getVoucherStatus());
        holder.finePrint.setText(item.getFinePrint());

        generateBarCode(idString, holder.barcode, barcodeType);

        // Both branches set every colour the row uses, which is what lets a recycled view switch
        // between the two states safely.
        if (item.isUnused()) {
            setActiveCell(holder);
        } else {
            setInactiveCell(holder);
        }
    }

    private void setLabelColors(VoucherHolder holder, int color) {
        holder.title.setTextColor(color);
        holder.location.setTextColor(color);
        holder.expirationDate.setTextColor(color);
        holder.voucherID.setTextColor(color);
    }

    /**
     * Clears any tint left on the status view's top compound drawable (index 1 of the left, top,
     * right, bottom array). It then sets the labels to the primary text colour, the status to the
     * success colour, and the row's layer named background to the frosted colour.
     */
    private void setActiveCell(VoucherHolder holder) {
        Resources res = getContext().getResources();

        Drawable top = holder.status.getCompoundDrawables()[1];
        if (top != null) {
            // mutate() gives this view its own drawable state, so the colour filter change does
            // not spread to other views that share the same resource.
            top.mutate();
            top.clearColorFilter();
        }

        int color = res.getColor(R.color.menuPrimaryText);

        holder.status.setTextColor(res.getColor(R.color.successAction));
        setLabelColors(holder, color);

        // The row background is expected to be a LayerDrawable containing a GradientDrawable with
        // id background; any other background type fails the cast.
        LayerDrawable layer = (LayerDrawable) holder.row.getBackground().mutate();
        GradientDrawable backgroundDrawable = (GradientDrawable) layer.findDrawableByLayerId(R.id.background);
        int backgroundColor = res.getColor(R.color.menuBackgroundFrost);
        backgroundDrawable.setColor(backgroundColor);
    }

    private void setInactiveCell(VoucherHolder holder) {
        Resources res = getContext().getResources();

        Drawable top = holder.status.getCompoundDrawables()[1];
        if (top != null) {
            top.mutate();
            top.setColorFilter(res.getColor(R.color.menuPrimaryText), PorterDuff.Mode.SRC_ATOP);
        }

        // The labels and status use the primary text colour passed through ColorHelper.adjustAlpha
        // with 0.75f. The background uses 0.85f.
        int color = ColorHelper.adjustAlpha(res.getColor(R.color.menuPrimaryText), 0.75f);;

        holder.status.setTextColor(color);
        setLabelColors(holder, color);

        LayerDrawable layer = (LayerDrawable) holder.row.getBackground().mutate();
        GradientDrawable backgroundDrawable = (GradientDrawable) layer.findDrawableByLayerId(R.id.background);
        int backgroundColor = ColorHelper.adjustAlpha(res.getColor(R.color.menuBackgroundFrost), 0.85f);
        backgroundDrawable.setColor(backgroundColor);
    }

    @Override
    protected CharSequence getEmptySectionText() {
        return null;
    }

    /**
     * Only EAN_8 and EAN_13 are reshaped; every other format returns the data unchanged. For EAN_8
     * with "123", the string "00000000123" becomes "00000123" after substring(3). A 10-character
     * code keeps only its last 8 characters, and the final substring(0, 8) then changes nothing.
     */
    private String getDataString(String data, BarcodeFormat format) {
        switch (format) {
            case EAN_8:
                // left-pad with zeros and keep the format's fixed length
                int dataLength = data.length();
                data = ("00000000" + data).substring(dataLength).substring(0, 8);
                break;
            case EAN_13:
                dataLength = data.length();
                data = ("0000000000000" + data).substring(dataLength).substring(0, 13);
                break;
        }

        return data;
    }

    public void generateBarCode(String data, ImageView imageView, BarcodeFormat barcodeType) {
        Resources res = getContext().getResources();

        // make this barcode 90% the size of the container
        int contentHeight = (int) (res.getDimension(R.dimen.perkville_voucher_barcode_height) * 0.9f);
        int contentWidth = (int) (res.getDimension(R.dimen.perkville_voucher_barcode_width) * 0.9f);

        Bitmap mBitmap = null;

        Writer writer = new MultiFormatWriter();

        try {
            // MultiFormatWriter throws IllegalArgumentException, not WriterException, for data the
            // format rejects, so both are caught below.
            BitMatrix bitMatrix = writer.encode(data, barcodeType, contentWidth, contentHeight);

            mBitmap = Bitmap.createBitmap(contentWidth, contentHeight, Bitmap.Config.ARGB_8888);

            // black bars on a white background
            int colorBlack = Color.BLACK;
            int colorWhite = Color.WHITE;

            // Copies the matrix into the bitmap one pixel at a time, reading only the requested
            // width and height.
            for (int x = 0; x < contentWidth; x++) {
                for (int y = 0; y < contentHeight; y++) {
                    if(bitMatrix.get(x, y))
                        mBitmap.setPixel(x, y, colorBlack);
                    else
                        mBitmap.setPixel(x, y, colorWhite);

                }
            }
        } catch (WriterException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            mBitmap = null;
        }

        // Clearing the image on failure stops a recycled row from showing the previous voucher's
        // barcode.
        if(mBitmap != null)
            imageView.setImageBitmap(mBitmap);
        else
            imageView.setImageDrawable(null);
    }
}
