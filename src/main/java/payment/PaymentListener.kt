package payment

/** Told which payment flow a purchase takes: the new payment screen or the old one. */
interface PaymentListener {
    fun newPayment()

    fun oldPayment()
}
