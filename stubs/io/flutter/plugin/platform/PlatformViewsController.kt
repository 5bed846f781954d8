// Stand-in for Flutter's platform views controller: handed to the engine, which does not use it here.
package io.flutter.plugin.platform

class PlatformViewsController
