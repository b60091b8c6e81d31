// Stand-in for the Cast framework's CastOptions: the options an OptionsProvider gives, here just
// the receiver application id.
package com.google.android.gms.cast.framework

class CastOptions private constructor(val receiverApplicationId: String?) {

    class Builder {
        private var receiverApplicationId: String? = null

        fun setReceiverApplicationId(id: String): Builder = apply { receiverApplicationId = id }

        fun build(): CastOptions = CastOptions(receiverApplicationId)
    }
}
