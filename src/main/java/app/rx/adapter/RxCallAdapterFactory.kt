package app.rx.adapter

import vp.c_2

open class RxCallAdapterFactory : op.a_2() {
    override fun b(): c_2 = wp.a_2()
}
