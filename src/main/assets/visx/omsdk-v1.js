/* Stand-in for the Open Measurement SDK's service script: it measures nothing. */
window.omidSessionInterface = window.omidSessionInterface || {};
