<%@ taglib uri="/WEB-INF/krystal.tld" prefix="k" %>
<k:pageHeader/>
<k:userPreferences mode="5"/>
<table class="datatable"><tr><td>Preferences saved. <a href="preferences.jsp">Click here to continue.</a></td></tr></table>
</body>
</html>
