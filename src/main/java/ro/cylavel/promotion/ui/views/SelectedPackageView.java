/*
 * Renders one chosen promotion package as a row with three parts: its title, an optional line
 * naming the common site in a bold, site-specific colour, and a bracketed child title with its
 * euro price. Any constructor inflates the layout and caches the three text views through init.
 * The caller then calls setContent with the package and the chosen payment. The common line and
 * the common price are included only when the package both has a common promotion and has it
 * checked.
 */
package ro.cylavel.promotion.ui.views;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import java.text.DecimalFormat;

import ro.cylavel.R;
import ro.cylavel.promotion.data.models.PromotionChildPackage;
import ro.cylavel.promotion.data.models.PromotionPackage;
import ro.cylavel.promotion.data.models.PromotionPayment;

public class SelectedPackageView extends RelativeLayout {

  private TextView mPackageTitleView;
  private TextView mCommonView;
  private TextView mPackagePriceView;

  public SelectedPackageView(Context context) {
    super(context);
    init(context);
  }

  public SelectedPackageView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context);
  }

  public SelectedPackageView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init(context);
  }

  /**
   * Inflates the layout into this view and caches its text views; setContent writes to these
   * fields, so it must run first, and every constructor calls it.
   */
  private void init(Context context) {

    LayoutInflater mInflater;
    mInflater = LayoutInflater.from(context);
    mInflater.inflate(R.layout.selected_promotion_package_item_view, this);

    mPackageTitleView = (TextView) this.findViewById(R.id.selected_package_title);
    mCommonView = (TextView) this.findViewById(R.id.selected_common_promotion_package);
    mPackagePriceView = (TextView) this.findViewById(R.id.selected_package_price);

  }

  /**
   * Reads the package's selected child without a null check, so the package must already have a
   * child selected before this is called.
   */
  public void setContent(final PromotionPackage activePromotionPackage, PromotionPayment selectedPayment) {
    mPackageTitleView.setText(activePromotionPackage.getTitle());
    PromotionChildPackage selectedChild = activePromotionPackage.getSelectedChildPackage();

    if (activePromotionPackage.hasCommonPromotion() && activePromotionPackage.isCommonChecked()) {
        String commonLabel = activePromotionPackage.getCommonSiteLabel();
        // Holds a colour resource id, not a colour value; it is resolved to an actual colour only
        // when the span is built.
        int color;
        // Any label other than the three listed gets the main_cylavel colour.
        switch (commonLabel) {
            case "HomeZZ.ro":
                color = R.color.main_homezz;
                break;
            case "CarZZ.ro":
                color = R.color.main_carzz;
                break;
            case "JobZZ.ro":
                color = R.color.main_jobzz;
                break;
            default:
                color = R.color.main_cylavel;
                break;
        }

        String strStart = getContext().getString(R.string.selected_common_promotion_label);
        String strStartSpace = strStart + " ";
        String fullLabel = strStartSpace + commonLabel;

        // Passing BufferType.SPANNABLE makes getText return a Spannable, which the cast on the
        // next line relies on.
        mCommonView.setText(fullLabel, TextView.BufferType.SPANNABLE);
        Spannable spannable = (Spannable) mCommonView.getText();
        // The spans cover only the site label after the prefix and its space: a 6-character prefix
        // gives start 7, and "CarZZ.ro" (8 characters) gives end 15.
        int startForegroundColorIndex = strStartSpace.length();
        int endForegroundColorIndex = startForegroundColorIndex + commonLabel.length();
        // EXCLUSIVE_EXCLUSIVE keeps the colour and bold spans from spreading to text inserted at
        // either edge.
        spannable.setSpan(new ForegroundColorSpan(ResourcesCompat.getColor(this.getResources(), color, null)), startForegroundColorIndex, endForegroundColorIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new StyleSpan(Typeface.BOLD), startForegroundColorIndex, endForegroundColorIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);        mCommonView.setVisibility(VISIBLE);
    } else {
        mCommonView.setVisibility(GONE);
    }

    // With the common promotion checked, the common price is added to the normal price for this
    // payment; for example, 9.5 plus 3 gives 12.5.
    float price = activePromotionPackage.hasCommonPromotion() && activePromotionPackage.isCommonChecked() ?
            selectedChild.getCommonPrice(selectedPayment) + selectedChild.getNormalPrice(selectedPayment) :
            selectedChild.getNormalPrice(selectedPayment);
    // Rounds to two decimals: 12.345 becomes 1234.5 × 100, Math.round makes it 1235, and dividing
    // gives about 12.35.
    price = Math.round(price * 100) / 100f;
    DecimalFormat df = new DecimalFormat();
    df.setDecimalSeparatorAlwaysShown(false);

    // Replacing every comma with a dot means a locale that formats 12,35 still displays "(Title -
    // 12.35€)".
    String string = "(" + selectedChild.getTitle() + " - " + df.format(price).replace(",", ".") + "\u20ac)";


    mPackagePriceView.setText(string);
  }
}
