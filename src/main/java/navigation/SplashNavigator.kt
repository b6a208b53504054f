package navigation

import androidx.appcompat.app.AppCompatActivity

/** Where the splash goes on from, and whether the next screen keeps the default back press. */
class SplashNavigator(val activity: AppCompatActivity, val useDefaultBackPress: Boolean)
