package collect

/** The app's collect (clipping) component; the application provides it. */
interface CollectComponent {

    interface Provider {
        fun createCollectComponent(): CollectComponent
    }
}
