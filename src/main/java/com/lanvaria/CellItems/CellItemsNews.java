/*
 * Adapts a list of news items into cards with a title, a Picasso-loaded image and a description
 * that toggles between three ellipsized lines and the full text when tapped. Tapping the image
 * opens the item's link in a viewing app, or shows a toast when the link is the text "null".
 */
package com.lanvaria.CellItems;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvaria.Items.ItemNews;
import com.lanvaria.R;
import com.squareup.picasso.Picasso;

import java.util.List;

public class CellItemsNews extends RecyclerView.Adapter<CellItemsNews.ViewHolderNews> {

  private List<ItemNews> listNoticias;
  private LayoutInflater inflater;
  private Activity activity;
  /**
   * 1 means collapsed and 0 means expanded: the state the last tap on any row left. A tap reads
   * its own row's state from that row's line limit, not from this flag.
   */
  private Integer identificador = 1;

  FragmentManager fm;

  public CellItemsNews(Activity activity, FragmentManager fm, List<ItemNews> listNoticias) {

    this.listNoticias = listNoticias;
    this.activity = activity;
    this.fm = fm;
    this.inflater = LayoutInflater.from(activity);

  }

  @Override
  public ViewHolderNews onCreateViewHolder(ViewGroup parent, int viewType) {

    View view = inflater.inflate(R.layout.cell_item_social_news, parent, false);

    return new ViewHolderNews(view);
  }

  @Override
  public void onBindViewHolder(final ViewHolderNews viewHolder, final int position) {

    viewHolder.textTitle.setText(listNoticias.get(position).getTitle());
    viewHolder.textDesc.setText(listNoticias.get(position).getDescription());

    // The collapsed state is reapplied on every bind, so a recycled holder that was expanded for
    // another item starts collapsed.
    viewHolder.textDesc.setEllipsize(TextUtils.TruncateAt.END);
    viewHolder.textDesc.setMaxEms(500);
    viewHolder.textDesc.setMaxLines(3);

    viewHolder.textDesc.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // A line limit of 100 serves as the expanded marker. The tap reads it from this view, so
        // every row toggles on its own state.
        if (viewHolder.textDesc.getMaxLines() == 100){
          viewHolder.textDesc.setEllipsize(TextUtils.TruncateAt.END);
          viewHolder.textDesc.setMaxEms(500);
          viewHolder.textDesc.setMaxLines(3);
          identificador = 1;
        } else {
          viewHolder.textDesc.setEllipsize(null);
          // Ellipsizing is removed and the em and line limits are raised so the full description
          // can show, up to 100 lines.
          viewHolder.textDesc.setMaxEms(1000000);
          viewHolder.textDesc.setMaxLines(100);
          identificador = 0;
        }
      }
    });

    // fit() scales the image to the ImageView's measured size, so loading waits until the view has
    // been laid out.
    Picasso.with(activity).load(listNoticias.get(position).getUrlFile()).fit().into(viewHolder.image);

    viewHolder.image.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // The literal text "null", not a null reference, is treated as "no link".
        if (listNoticias.get(position).getLink().equals("null")) {
          Toast.makeText(activity, "La noticia no cuenta con link de direccionamiento", Toast.LENGTH_SHORT).show();
        } else {
          String url = listNoticias.get(position).getLink();

          if (!url.startsWith("http")){
            url = "http://" + url;
          }

          Uri uri = Uri.parse(url);

          Intent intent = new Intent(Intent.ACTION_VIEW, uri);

          // The link is opened in another app through an implicit ACTION_VIEW intent.
          activity.startActivity(intent);
        }
      }
    });
  }

  @Override
  public int getItemCount() {

    return listNoticias.size();
  }

  /**
   * Each holder loads its regular and semi-bold OpenSans typefaces from the adapter's activity
   * assets when it is created.
   */
  public class ViewHolderNews extends RecyclerView.ViewHolder {

    String fontOpenSans = "fonts/OpenSans/OpenSans-Regular.ttf";
    Typeface tf = Typeface.createFromAsset(activity.getAssets(), fontOpenSans);

    String fontOpenSansSemiBold = "fonts/OpenSans/OpenSans-SemiBold.ttf";
    Typeface tfsb = Typeface.createFromAsset(activity.getAssets(), fontOpenSansSemiBold);

    TextView textTitle, textDesc;
    ImageView image;
    ScrollView scrollCard;

    ViewHolderNews(View itemView) {

      super(itemView);

      textTitle = (TextView) itemView.findViewById(R.id.textTitle);
      textTitle.setTypeface(tfsb);

      textDesc = (TextView) itemView.findViewById(R.id.textDesc);
      textDesc.setTypeface(tf);

      image = (ImageView) itemView.findViewById(R.id.image);
      scrollCard = (ScrollView) itemView.findViewById(R.id.scrollCard);

    }
  }
}
