/*
 * Binds pages of order history records into list rows through the Paging library. Pages submitted
 * to this PagingDataAdapter are diffed with diffCallback. That callback treats two records as the
 * same order when their orderNumber matches, and as unchanged only when the whole records are
 * equal. Each bound row shows the product name, a formatted creation time, the order number, the
 * price converted from cents and a payment type name.
 */
package com.obnevio.eldaren.adapter

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.paging.PagingDataAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.obnevio.eldaren.R
import com.obnevio.eldaren.bean.OrderHistoryInfo
import payment.PayTypeUtils
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Each accessor searches the row for a TextView by id on every read, and throws if the id is
 * absent.
 */
private val View.product_name get() = findViewById<android.widget.TextView>(R.id.product_name)!!
private val View.order_date get() = findViewById<android.widget.TextView>(R.id.order_date)!!
private val View.order_number get() = findViewById<android.widget.TextView>(R.id.order_number)!!
private val View.total_price get() = findViewById<android.widget.TextView>(R.id.total_price)!!
private val View.pay_way get() = findViewById<android.widget.TextView>(R.id.pay_way)!!

class OrderHistoryAdapter: PagingDataAdapter<OrderHistoryInfo, RecyclerView.ViewHolder>(diffCallback) {

    companion object {
        private val diffCallback = object : DiffUtil.ItemCallback<OrderHistoryInfo>() {
            override fun areItemsTheSame(
                oldItem: OrderHistoryInfo,
                newItem: OrderHistoryInfo
            ): Boolean {
                return oldItem.orderNumber == newItem.orderNumber
            }

            override fun areContentsTheSame(
                oldItem: OrderHistoryInfo,
                newItem: OrderHistoryInfo
            ): Boolean {
                return oldItem == newItem
            }
        }
    }

    /**
     * Always gives two decimals; for example, 1999 cents becomes 19.99 and 5 cents becomes 0.05.
     */
    private val priceFormat = DecimalFormat("0.00")

    inner class OrderViewHolder(view: View) : RecyclerView.ViewHolder(view)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.rcv_order_history_list_item, parent, false)
        return OrderViewHolder(view)
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val vh = holder as OrderViewHolder
        // getItem returns null for a placeholder that has not loaded yet, and in that case the
        // row's text is left unchanged.
        getItem(position)?.let { order ->
            vh.itemView.product_name.text = order.name
            // createdTime is treated as epoch milliseconds and formatted with the default locale
            // and time zone; a new formatter is built on each bind.
            vh.itemView.order_date.text = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(Date(order.createdTime))
            vh.itemView.order_number.text = order.orderNumber
            // The charged price is stored in cents.
            vh.itemView.total_price.text = vh.itemView.context.getString(R.string.order_history_price, priceFormat.format(order.chargedPrice * 1f / 100))
            vh.itemView.pay_way.text = PayTypeUtils.getPayTypeName(order.payType)
        }
    }

}
